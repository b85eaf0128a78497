/*
 * Shows monthly income and expenses as two curves for the first head record, using bookings loaded
 * once in onCreate. The activity serves as the IGraphicActivity host: a GraphicFragment registers
 * itself through setFragment and reads the GraphicModel, the dark-mode flag and the background
 * colour from it. startGraphic fills that model on each resume and then asks the registered
 * fragment to redraw. onCreate must run before startGraphic because model and graf are lateinit.
 */
package de.belronex.ldtaschengeld

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import de.selvevel.ldsoftlib.GraphicFragment
import de.selvevel.ldsoftlib.GraphicModel
import de.selvevel.ldsoftlib.IGraphicActivity

class MonthGraphic : LdActivity(), IGraphicActivity {
    private lateinit var model: BuchungDataModel
    private lateinit var graf: GraphicModel
    var fragmentGraphic: GraphicFragment? = null
    private var headRecord: HeadData? = HeadData()
    private lateinit var headModel: HeadDataModel
    private var colorBackground2 :Int = 0

    override fun setFragment(fragment: GraphicFragment) {
        fragmentGraphic = fragment
    }

    override fun getGraphicModel(): GraphicModel {
        return graf
    }

    override fun isDarkMode(): Boolean {
        return isDark
    }

    override fun getMyColorBackground(): Int {
        return colorBackground2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_graphic)
        val color = ContextCompat.getColor(this, R.color.backgroundToolbarCatYear)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setBackgroundColor(color)
        setMyColor(color)
        // Stored so that getMyColorBackground hands the fragment the same background colour used
        // for the legend row below.
        colorBackground2 = if (isDark) Color.BLACK else Color.WHITE

        val textEin = findViewById<TextView>(R.id.text_ein)
        val textAus = findViewById<TextView>(R.id.text_aus)
        textEin?.text = getString(R.string.ein_txt)
        textEin.setTextColor(getColor(R.color.textGreenDark))
        textAus?.text = getString(R.string.aus_txt)
        textAus.setTextColor(getColor(R.color.textRedLight))
        val layout = findViewById<View>(R.id.text_layout)
        layout?.setBackgroundColor(if (isDark) colorBackground2 else Color.LTGRAY)

        headModel = HeadDataModel(this)
        headModel.loadData()
        // The bookings belong to the record at index 0; the !! below throws if getRecord returns
        // null.
        headRecord = headModel.getRecord(0)

        model = BuchungDataModel(this)
        model.loadData(headRecord!!.id)

        graf = GraphicModel()
    }

    override fun onResume() {
        super.onResume()
        // Runs again on every resume and builds the curves anew from the bookings loaded in onCreate.
        startGraphic()
    }

    private
    fun startGraphic() {
        if (model.elems.isEmpty()) return

        // The list from getMonthRecords is reversed first, so the skip below drops entries from
        // the start of the reversed list.
        val mons = model.getMonthRecords().list.reversed()
        val xValues :ArrayList<String> = arrayListOf()
        val xValuesSub :ArrayList<String> = arrayListOf()
        val y2Values :MutableList<Float> = mutableListOf()
        val y1Values :MutableList<Float> = mutableListOf()
        var max = 0f
        val keep = 24
        var skip = 0
        // Only the last 24 entries are drawn; with 30 months skip is 6, so indices 0 to 5 are
        // passed over.
        if (mons.size > keep) skip = mons.size-keep
        for ((n, r) in mons.withIndex()) {
            if (n < skip) continue
            // A value made of a four-digit year, a dash and a month gives the month as x label and
            // the year's last two digits as sub label; a value without a dash throws here.
            val strToks = r.mon.split("-")
            xValues.add(strToks[1])
            xValuesSub.add(strToks[0].substring(2))
            // Amounts are divided by 100, and max tracks the larger of both series so one y axis
            // fits both curves.
            y2Values.add(r.aus.toFloat() / 100)
            y1Values.add(r.ein.toFloat() / 100)
            max = max.coerceAtLeast(r.aus.toFloat() / 100).coerceAtLeast(r.ein.toFloat() / 100)
        }

        graf.stringType = true
        graf.xAxisStr = GraphicModel.AxisStr(xValues, Color.BLUE, getString(R.string.monat), xValuesSub)

        // Y values: from 0 to max
        val maxi = max.toInt() + 1
        // For max 57.5, maxi is 58 and step is 5, so the ticks are 0, 5, … 55; any max below 10
        // gives step 1.
        var step: Int = (max / 10).toInt()
        if (step < 1) step = 1
        val yValues = (0..maxi step step).toMutableList().toIntArray()

        val yAxis1 = GraphicModel.Axis(yValues, Color.BLUE, getString(R.string.graphic_y))
        graf.y1Axis = yAxis1

        val mVList = arrayListOf<GraphicModel.ValuesStr>()
        for (n in xValues.indices) {
            mVList.add(GraphicModel.ValuesStr(xValues[n], y1Values[n]))
        }
        // The list is cleared so that repeated resumes replace the two curves rather than add
        // more; income is added first in green and expenses second in red, matching the legend
        // colours.
        var curves = graf.curvesStr
        curves.clear()
        curves.add(GraphicModel.CurveStr(getColor(R.color.textGreenDark), mVList))

        val mVList2 = arrayListOf<GraphicModel.ValuesStr>()
        for (n in xValues.indices) {
            mVList2.add(GraphicModel.ValuesStr(xValues[n], y2Values[n]))
        }
        curves.add(GraphicModel.CurveStr(getColor(R.color.textRedLight), mVList2))
        graf.curvesStr = curves

        // Nothing is redrawn if the fragment has not registered yet.
        fragmentGraphic?.notifyDataChanged()
    }
}
