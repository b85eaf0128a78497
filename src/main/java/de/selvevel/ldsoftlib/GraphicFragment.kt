/*
 * Hosts a chart inside a fragment. In onStart, a host activity that implements IGraphicActivity
 * receives this fragment. A later notifyDataChanged call fetches the activity's GraphicModel and
 * replaces the layout's content with a fresh MyGraphicView. On every onDraw the inner view first
 * derives the plot rectangle from its width, height and fixed margins, then draws the background,
 * axis labels, grid and then numeric curves, index-based curves or bars. All drawing methods share
 * the fields xStart, xEnd, yStart, yEnd, xMax and yMax, so onDraw must set them before calling the
 * others, and the host's dark mode picks the paint colours.
 */
package de.selvevel.ldsoftlib

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

class GraphicFragment : Fragment(), INotifyDataChanged {

    /**
     * Set in onStart only when the host implements IGraphicActivity and null otherwise; while it
     * is null, notifyDataChanged draws nothing and the paints keep the Paint default colour.
     */
    private var mainActivity: IGraphicActivity? = null
    private var myActivity: AppCompatActivity? = null
    /**
     * Filled in onCreateView; until then notifyDataChanged logs and returns without touching
     * anything.
     */
    var layoutFragment: LinearLayout? = null
    private var graphicModel: GraphicModel? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.layout_graphic, container, false)
        layoutFragment = rootView.findViewById<LinearLayout>(R.id.layout)
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Registering here means the activity can call notifyDataChanged only after the fragment
        // has started; myActivity must also be set by then, because the new chart view is built
        // with it.
        if (activity != null && activity is IGraphicActivity) {
            mainActivity = requireActivity() as IGraphicActivity
            mainActivity!!.setFragment(this)
        }
        if (activity is AppCompatActivity) myActivity = requireActivity() as AppCompatActivity
    }

    override fun notifyDataChanged() {
        if (layoutFragment == null) {
            Log.d("ERROR", "LinearLayout for Graphic is null")
            return
        }
        // The model is read again on every notification, so a model the activity replaced is
        // picked up; with no host interface the model becomes null and the old content stays.
        graphicModel = if (mainActivity != null) mainActivity!!.getGraphicModel() else null
        if (graphicModel != null) {
            // Existing children are removed first, so repeated notifications leave exactly one
            // chart in the layout.
            layoutFragment!!.removeAllViews()
            val myParam = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutFragment!!.addView(MyGraphicView(myActivity!!, graphicModel!!), myParam)
        }
    }


    /**
     * The model is fixed at construction; showing a changed model needs a new instance, which
     * notifyDataChanged supplies each time.
     */
    inner class MyGraphicView(context: AppCompatActivity, graphicModel: GraphicModel) :
        View(context) {

        var context: AppCompatActivity = context
        private var graphicModel: GraphicModel = graphicModel
        private var paintBack: Paint? = null
        private var paintLine: Paint? = null
        private var paintLine3: Paint? = null
        private var paintText: Paint? = null
        private var paintRect: Paint? = null

        private var xStart = 0 // start-coordinate value for x-axis
        private var xEnd = 0 //end-coordinate value for x-axis
        private var yStart = 0 // start-coordinate value for y-axis
        private var yEnd = 0 //end-coordinate value for y-axis
        private var yMax = 0 //Length of y-axis
        private var xMax = 0 //Length of x-axis

        // Space for Labels and Headlines - fixed size in pixels - may be changed depending on device
        // Labels for x-axis are expected to require less space preferably
        private val xReduce = 350  // xReduce should be > yReduce
        private val yReduce = 200

        init {
            myInit()
        }

        /**
         * Builds the shared paints once per view. paintText is later enlarged and recoloured by
         * the curve and bar methods, and each of them restores it at its end.
         */
        private fun myInit() {
            paintText = Paint()
            if (mainActivity != null) paintText!!.color =
                if (mainActivity!!.isDarkMode) Color.WHITE else Color.BLACK
            paintText!!.textSize = 12 * resources.displayMetrics.density
            paintLine = Paint()
            paintLine!!.isAntiAlias = true
            paintLine!!.strokeWidth = 1f
            if (mainActivity != null) {
                if (mainActivity!!.isDarkMode) paintLine!!.setColor(Color.LTGRAY)
                else paintLine!!.setColor(Color.DKGRAY)
            }
            paintLine3 = Paint()
            paintLine3!!.isAntiAlias = true
            paintLine3!!.strokeWidth = 3f
            if (mainActivity != null) {
                if (mainActivity!!.isDarkMode) paintLine3!!.setColor(Color.LTGRAY)
                else paintLine3!!.setColor(Color.DKGRAY)
            }
            paintRect = Paint()
            paintRect!!.style = Paint.Style.FILL_AND_STROKE
            paintRect!!.textAlign = Paint.Align.CENTER
            paintBack = Paint()
            if (mainActivity != null) {
                if (mainActivity!!.isDarkMode) paintBack!!.setColor(mainActivity!!.myColorBackground)
                else paintBack!!.setColor(Color.LTGRAY)
            }
            paintBack!!.style = Paint.Style.FILL_AND_STROKE
            paintBack!!.textAlign = Paint.Align.CENTER
        }

        /**
         * Takes the size from both specs whatever their mode; under the WRAP_CONTENT params used
         * by notifyDataChanged this is the room the parent offers, so the chart fills it.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),  //Width
                MeasureSpec.getSize(heightMeasureSpec)
            )
        }

        override fun onDraw(canvas: Canvas) {
            //Calculate height and length of diagram
            yMax = height - yReduce // Reduce y length
            if (graphicModel.xAxisStr.values2 != null) { // label for second row exists
                yMax -= 30 // reduce more
            }
            yStart = yReduce / 4
            yEnd = yMax + yStart
            // Without a right axis the right margin shrinks: width 1080 gives xStart 175, xMax 893
            // and xEnd 1056. With a right axis xMax is 730 and xEnd 905, leaving 175 px for its
            // labels.
            if (graphicModel.y2Axis.values.isEmpty()) { // Second y axis not used
                xMax = width - xReduce / 2 - 12
                xStart = xReduce / 2
                xEnd = xStart + xMax - 12
            } else {
                xMax = width - xReduce
                xStart = xReduce / 2
                xEnd = xStart + xMax
            }
            //draw background with filled areas surrounding axes
            drawBack(canvas)

            //draw text labels for x axis
            drawTextX(canvas)

            //draw y label
            drawTextY(canvas, xStart - 120, graphicModel.y1Axis.values, graphicModel.y1Axis.text, 50)
            // Right-axis labels start 12 px right of the plot, and its rotated title sits 12 px
            // from the view's right edge.
            if (graphicModel.y2Axis.values.isNotEmpty())
                drawTextY(
                    canvas,
                    xEnd + 12,
                    graphicModel.y2Axis.values,
                    graphicModel.y2Axis.text,
                    width - 12
                )

            //draw lines
            drawLines(canvas)

            //draw curves from value lists
            if (graphicModel.curves.isNotEmpty())
                // Curves and bars come after the background and grid, so they are painted over
                // them; string data becomes bars when drawRect is set and a polyline otherwise.
                drawCurve(canvas)

            //draw curves from string lists
            if (graphicModel.curvesStr.isNotEmpty()) {
                if (graphicModel.drawRect) drawRectStr(canvas)
                else drawCurveStr(canvas)
            }
        }

        /**
         * Fills the four margins around the plot with paintBack, leaving the plot area itself
         * unpainted, then strokes the plot frame 3 px wide.
         */
        private fun drawBack(canvas: Canvas) {
            val paint = Paint()
            paint.isAntiAlias = true
            paint.strokeWidth = 3f
            if (mainActivity != null) {
                paint.setColor(if (mainActivity!!.isDarkMode) Color.LTGRAY else Color.DKGRAY)
            }

            //filling areas surrounding the axes
            val rec1 = Rect(0, height, width, yEnd) //x00 y00 x11 y11 bottom
            canvas.drawRect(rec1, paintBack!!)
            val rec2 = Rect(0, 0, width, yStart) //x00 y00 x11 y11 top
            canvas.drawRect(rec2, paintBack!!)
            val rec4 = Rect(0, 0, xStart, height) //x00 y00 x11 y11 left
            canvas.drawRect(rec4, paintBack!!)
            val rec5 = Rect(xEnd, 0, width, height) //x00 y00 x11 y11 right
            canvas.drawRect(rec5, paintBack!!)

            //draw horizontal axes
            canvas.drawLine(
                xStart.toFloat(), yStart.toFloat(), xEnd.toFloat(), yStart.toFloat(),
                paint
            )
            canvas.drawLine(
                xStart.toFloat(), yEnd.toFloat(), xEnd.toFloat(), yEnd.toFloat(),
                paint
            )
            //draw vertical axes
            canvas.drawLine(
                xStart.toFloat(), yStart.toFloat(), xStart.toFloat(), yEnd.toFloat(),
                paint
            )
            canvas.drawLine(xEnd.toFloat(), yStart.toFloat(), xEnd.toFloat(), yEnd.toFloat(), paint)
        }

        private fun drawTextX(canvas: Canvas) {
            // String axis: there is one label per column of width xMax / count, shifted by half a
            // column for bars so each label sits under its bar. Example: xMax 893 and 7 labels
            // give xStep 127 and a shift of 63.
            if (graphicModel.stringType) {
                val xStep = xMax / graphicModel.xAxisStr.values.size
                val xMidd = if (graphicModel.drawRect) xStep / 2 else 0
                var i = 0
                for (s in graphicModel.xAxisStr.values) {
                    canvas.drawText(
                        s,
                        (i * xStep + xStart - 10 + xMidd).toFloat(),
                        (yEnd + 60).toFloat(),
                        paintText!!
                    )
                    i++
                }
                // A second label row is drawn 40 px lower, and the axis title then starts 40 px
                // further left than in the single-row case.
                if (graphicModel.xAxisStr.values2 != null) {
                    // second row of labels starts again at the first column
                    i = 0
                    for (s in graphicModel.xAxisStr.values2!!) {
                        canvas.drawText(
                            s,
                            (i * xStep + xStart - 10 + xMidd).toFloat(),
                            (yEnd + 100).toFloat(),
                            paintText!!
                        )
                        i++
                    }
                    canvas.drawText(
                        graphicModel.xAxisStr.text,
                        (xStart + xMax / 2 - 120).toFloat(), (height - 30).toFloat(), paintText!!
                    )
                } else {
                    canvas.drawText(
                        graphicModel.xAxisStr.text,
                        (xStart + xMax / 2 - 80).toFloat(), (height - 30).toFloat(), paintText!!
                    )
                }
            } else {
                val xStep = (xMax / graphicModel.xAxis.values.size)
                // With n values, every (n / 10)-th label is drawn, so 25 values label every 2nd
                // line; below 10 values the quotient is 0 and every label is drawn.
                val skipValMap =
                    graphicModel.xAxis.values.size / 10 // draw the x label at every n-th grid
                for ((i, s) in graphicModel.xAxis.values.withIndex()) {
                    if (skipValMap == 0 || i % skipValMap == 0) canvas.drawText(
                        s.toString(),
                        (i * xStep + xStart - 10).toFloat(),
                        (yEnd + 60).toFloat(),
                        paintText!!
                    )
                }
                canvas.drawText(
                    graphicModel.xAxis.text,
                    (xStart + xMax / 2 - 80).toFloat(),
                    (height - 30).toFloat(),
                    paintText!!
                )
            }
        }

        /**
         * Draws one label per axis value from bottom to top, then the rotated title. The xStart
         * parameter hides the field and is the label column; pos is the title's screen x.
         */
        private fun drawTextY(canvas: Canvas, xStart: Int, nu: IntArray, str: String?, pos: Int) {
            for (i in nu.indices) {
                // Example: 5 values and yMax 800 give steps 0, 200, 400, 600 and 800, so the first
                // value sits at the bottom line and the last at the top.
                val yStep: Int = yMax * i / (nu.size - 1)
                val value = nu[i]
                var valueString = StringUtil.getFormatString(value)
                // Strings of one to three characters get leading spaces up to six characters, so
                // they roughly right-align beside the axis; longer strings are drawn as they are.
                when (valueString.length) {
                    1 -> valueString = "     $valueString"
                    2 -> valueString = "    $valueString"
                    3 -> valueString = "   $valueString"
                }
                canvas.drawText(
                    valueString, xStart.toFloat(),
                    ((yEnd + yStart) - 35).toFloat() - yStep, paintText!!
                )
            }
            // After rotate(-90) a rotated x of -v lies at screen height v, so the title starts 5
            // px per character below the plot's middle and runs upward, roughly centred.
            // save/restore keeps the rotation away from later draws.
            canvas.save()
            canvas.rotate(-90f)
            canvas.drawText(
                str!!, (-yEnd + yMax / 2 - 5 * str.length).toFloat(),
                pos.toFloat(), paintText!!
            )
            canvas.restore()
        }

        private fun drawLines(canvas: Canvas) {
            //draw vertical lines
            if (!graphicModel.stringType) {
                var i = 0
                for (xs in graphicModel.xAxis.values) {
                    i++
                    val xStep2 = (i * xMax / graphicModel.xAxis.values.size).toFloat()
                    canvas.drawLine(
                        xStart.toFloat() + xStep2, yStart.toFloat(),
                        xStart.toFloat() + xStep2, (yEnd.toFloat()), paintLine!!
                    )
                }
            } else {
                var i = 0
                for (xs in graphicModel.xAxisStr.values) {
                    val xStep2 = (i * xMax / graphicModel.xAxisStr.values.size).toFloat()
                    canvas.drawLine(
                        xStart.toFloat() + xStep2, yStart.toFloat(), xStart.toFloat() + xStep2,
                        (yEnd).toFloat(), paintLine!!
                    )
                    i++
                }
            }
            //draw horizontal lines
            var i = 0
            // Main horizontal lines use the 3 px paint at each left-axis value, spaced like the
            // labels in drawTextY.
            for (yi in graphicModel.y1Axis.values) {
                val yStep = (yMax * i / (graphicModel.y1Axis.values.size - 1)).toFloat()
                canvas.drawLine(
                    xStart.toFloat(), (yEnd - yStep), xEnd.toFloat(), (yEnd - yStep),
                    paintLine3!!
                )
                i++
            }
            // With 20 or fewer values, thin lines are added half a step above each main line, e.g.
            // at 100, 300 and 500 px above yEnd for yMax 800 and 5 values.
            if (graphicModel.y1Axis.values.size <= 20) {
                i = 0
                for (yi in graphicModel.y1Axis.values) {
                    val yStep = ((i + 0.5) * yMax / (graphicModel.y1Axis.values.size - 1)).toFloat()
                    canvas.drawLine(
                        xStart.toFloat(), (yEnd - yStep), xEnd.toFloat(), (yEnd - yStep),
                        paintLine!!
                    )
                    i++
                }
            }
        }

        /**
         * Draws each curve as segments between consecutive points. y is scaled linearly, so the
         * first left-axis value maps to the bottom line and the last to the top; x is scaled by
         * xMax over the x-axis count after the curve's shift is added.
         */
        private fun drawCurve(canvas: Canvas) {

            var i: Int
            var x1: Int
            var x2: Int
            var y1: Float
            var y2: Float
            // Curves get a fresh 5 px Paint of their own, so the grid's paintLine keeps its width
            // and colour for later draws.
            val paintCurve = Paint()
            paintCurve.isAntiAlias = true
            paintCurve.strokeWidth = 5f
            // The legend is drawn at 14 density units in each curve's colour; the method's end
            // resets paintText to 12 units and the theme colour, so labels drawn on the next
            // onDraw are unaffected.
            paintText!!.textSize = 14 * resources.displayMetrics.density
            val min = graphicModel.y1Axis.values[0]
            val max = graphicModel.y1Axis.values[graphicModel.y1Axis.values.size - 1]
            i = 0
            for (curve in graphicModel.curves) {
                val color = curve.color
                paintCurve.color = color
                // Only curves with text take a legend slot. Slots stack upward 70 px apart,
                // starting 30 px above the bottom line and 350 px left of the plot's right edge.
                if (curve.text.isNotEmpty()) {
                    paintText!!.color = color
                    canvas.drawText(
                        curve.text, (xEnd - 350).toFloat(),
                        (yEnd - 30 - i * 70).toFloat(), paintText!!
                    )
                    i++
                }
                val size = curve.list.size
                for (j in 1 until size) {
                    // Example: min 0, max 100 and yMax 800 put y 25 at 800 - 0.25 * 800 = 600 px
                    // below yStart, a quarter of the way up.
                    y1 = (yMax - (curve.list[j - 1].y - min) / (max - min).toFloat() * yMax)
                    y2 = (yMax - (curve.list[j].y - min) / (max - min).toFloat() * yMax)
                    // Integer arithmetic: point x 3, shift 1, xMax 893 and 10 axis values give x1
                    // = 4 * 893 / 10 = 357.
                    x1 = (curve.list[j - 1].x + curve.shift) * xMax / graphicModel.xAxis.values.size
                    x2 = (curve.list[j].x + curve.shift) * xMax / graphicModel.xAxis.values.size
                    canvas.drawLine(
                        (xStart + x1).toFloat(), (yStart + y1),
                        (xStart + x2).toFloat(), (yStart + y2), paintCurve
                    )
                }
            }
            if (mainActivity != null) paintText!!.color =
                if (mainActivity!!.isDarkMode) Color.WHITE else Color.BLACK
            paintText!!.textSize = 12 * resources.displayMetrics.density
        }

        /**
         * Uses the same y scaling as drawCurve, but x comes from each point's index in the list
         * rather than its x value, so point j lands on the j-th vertical line of the string grid.
         */
        private fun drawCurveStr(canvas: Canvas) {

            var i: Int
            var x1: Float
            var x2: Float
            var y1: Float
            var y2: Float
            val paintCurve = Paint()
            paintCurve.isAntiAlias = true
            paintCurve.strokeWidth = 5f
            paintText!!.textSize = 14 * resources.displayMetrics.density
            val min = graphicModel.y1Axis.values[0]
            val max = graphicModel.y1Axis.values[graphicModel.y1Axis.values.size - 1]
            i = 0
            for (curve in graphicModel.curvesStr) {
                val color = curve.color
                paintCurve.color = color
                if (curve.text.isNotEmpty()) {
                    paintText!!.color = color
                    canvas.drawText(
                        curve.text, (xEnd - 350).toFloat(),
                        (yEnd - 30 - i * 70).toFloat(), paintText!!
                    )
                    i++
                }
                val size = curve.list.size
                for (j in 1 until size) {
                    x1 = ((j - 1) * xMax / graphicModel.xAxisStr.values.size).toFloat()
                    x2 = (j * xMax / graphicModel.xAxisStr.values.size).toFloat()
                    y1 = (yMax - (curve.list[j - 1].y - min) / (max - min).toFloat() * yMax)
                    y2 = (yMax - (curve.list[j].y - min) / (max - min).toFloat() * yMax)
                    canvas.drawLine(
                        (xStart + x1), (yStart + y1),
                        (xStart + x2), (yStart + y2), paintCurve
                    )
                }
            }
            if (mainActivity != null) paintText!!.color =
                if (mainActivity!!.isDarkMode) Color.WHITE else Color.BLACK
            paintText!!.textSize = 12 * resources.displayMetrics.density
        }

        /**
         * Draws each string curve as filled bars, one per point and column, each outlined on its
         * two sides and top with 3 px black lines. The legend here stacks downward from 80 px
         * below the top line.
         */
        private fun drawRectStr(canvas: Canvas) {

            val paintCurve = Paint()
            paintCurve.isAntiAlias = true
            paintText!!.textSize = 14 * resources.displayMetrics.density

            val paint = Paint()
            paint.isAntiAlias = true
            paint.strokeWidth = 3f
            paint.color = Color.BLACK

            val min = graphicModel.y1Axis.values[0]
            val max = graphicModel.y1Axis.values[graphicModel.y1Axis.values.size - 1]
            val xstep = xMax / graphicModel.xAxisStr.values.size
            var i = 0
            for (idx in 0 until graphicModel.curvesStr.size) {
                val curve = graphicModel.curvesStr[idx]
                val color = curve.color
                paintCurve.color = color
                if (curve.text.isNotEmpty()) {
                    paintText!!.color = color
                    canvas.drawText(
                        curve.text, (xEnd - 350).toFloat(),
                        (yStart + 80 + i * 70).toFloat(), paintText!!
                    )
                    i++
                }
                val size = curve.list.size
                for (j in 0 until size) {
                    // first curve fills the left half of the column, all others the right half
                    var x1 = j * xstep.toFloat() + 6
                    // Example: with xstep 100, column 2 spans 206 to 244 for the first curve and
                    // 256 to 294 for any later curve, so later curves share the right half.
                    var x2 = xstep / 2 + j * xstep.toFloat() - 6
                    if (idx > 0) {
                        x1 = xstep / 2 + j * xstep.toFloat() + 6
                        x2 = j * xstep.toFloat() + xstep - 6
                    }
                    // The bar top uses the same min/max scaling as the curves; the bar always
                    // reaches down to the lower axis line yEnd.
                    val y = (yMax - (curve.list[j].y - min) / (max - min) * yMax)
                    canvas.drawRect(
                        xStart + x1,
                        yStart + y,
                        xStart + x2,
                        yEnd.toFloat(),
                        paintCurve
                    )
                    canvas.drawLine(xStart + x1, yStart + y, xStart + x1, yEnd.toFloat(), paint)
                    canvas.drawLine(xStart + x2, yStart + y, xStart + x2, yEnd.toFloat(), paint)
                    canvas.drawLine(xStart + x1, yStart + y, xStart + x2, yStart + y, paint)
                }
            }
            // Restores the 12-unit size and the theme colour that the legend loop changed, as the
            // two curve methods also do.
            if (mainActivity != null) paintText!!.color =
                if (mainActivity!!.isDarkMode) Color.WHITE else Color.BLACK
            paintText!!.textSize = 12 * resources.displayMetrics.density
        }
    }
}
