/*
 * Screen for editing the background colours of a ColorRecord passed in the launching intent. The
 * view is built in code from the intent extras: a title, a row for each colour index whose caption
 * does not hide it, showing the caption and a swatch with its hex string, and then cancel and save
 * buttons. Tapping a swatch stores its index in idx and opens an HSV picker, and colorSelected
 * then updates that swatch and the record. Save writes the record back into the same intent and
 * finishes with RESULT_FIRST_USER, while cancel finishes with RESULT_CANCELED. The record, swatch
 * list and selected index live in the companion object.
 */
package de.selvevel.ldsoftlib

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class ColorBackgroundAcitivty : AppCompatActivity(), HSVColorPickerDialog.OnColorSelectedListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(myView)
    }

    /**
     * Builds the whole view each time it is read and replaces buttons and colorRecord as a side
     * effect, so it must run (through onCreate) before any swatch tap or colorSelected call. The
     * intent must carry extras, and a missing record falls back to a new ColorRecord.
     */
    val myView : LinearLayout
        get() {
            val extras = intent.extras!!
            val cr = extras.getParcelable<ColorRecord>(ColorRecord.NAME)
            val title = extras.getString(TITLE, "")
            val cancel = extras.getString(CANCEL, "")
            val done = extras.getString(SAVE, "")
            val colorTitles = extras.getString(ColorRecord.COLORS_TITLE, "")
            buttons = ArrayList()
            if (cr != null)
                colorRecord = cr
            else
                colorRecord = ColorRecord()

            // Captions are separated by semicolons, so "Sky;Sea" gives two titles; an empty string
            // still yields one empty title, so index 0 gets a blank caption and later indices use
            // the fallback text.
            val titles = colorTitles!!.split(";")


            val mainLayout = LinearLayout(this)
            mainLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            mainLayout.orientation = LinearLayout.VERTICAL
            mainLayout.setPaddingRelative(20, 10, 20, 10)
            mainLayout.setBackgroundColor(Color.DKGRAY)
            val colorTextHeader = ColorUtil.getTextColorForBackground(Color.DKGRAY)

            val mainLayoutColParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            mainLayoutColParams.setMargins(10, 20, 10, 20)

            val scrollView = ScrollView(this)
            mainLayout.addView(scrollView)

            val scrollLayout = LinearLayout(this)
            scrollLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scrollLayout.orientation = LinearLayout.VERTICAL
            scrollLayout.setPaddingRelative(20, 10, 20, 10)
            scrollView.addView(scrollLayout)


            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(24, 20, 10, 32)
            val tv = TextView(this)
            tv.text = title
            tv.setTextColor(Color.YELLOW)
            tv.textSize = 18f
            tv.layoutParams = layoutParams
            scrollLayout.addView(tv)


            var i = 0
            var newLine = true
            while (i < ColorRecord.NUM) {

                val ll = LinearLayout(this)
                val llParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                llParams.setMargins(24, 6, 24, 6)
                ll.layoutParams = llParams
                ll.orientation = LinearLayout.HORIZONTAL
                ll.weightSum = 1.0f

                val checkText = TextView(this)
                checkText.setPaddingRelative(3, 18, 3, 18)
                checkText.setTextColor(colorTextHeader)
                checkText.textSize = 12f
                // Caption and swatch share these params, each with weight 0.5 of weightSum 1, so
                // they split the row width evenly.
                val checkTextParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f)
                checkTextParams.setMargins(12, 6, 48, 6)
                checkText.layoutParams = checkTextParams
                if (i < titles.size) {
                    checkText.text = titles[i]
                    // Titles starting with '#' hide their colour line
                    newLine = !titles[i].startsWith("#")
                } else
                    checkText.text = "BackgroundColor : " + i

                ll.addView(checkText)

                val tv2 = TextView(this)
                val colString = colorRecord.getBackColorString(i)
                tv2.text = colString
                tv2.setPaddingRelative(3, 18, 3, 18)
                tv2.textSize = 12f
                tv2.layoutParams = checkTextParams
                tv2.gravity = Gravity.CENTER
                tv2.setBackgroundColor(Color.parseColor(colString))
                tv2.setTextColor(ColorUtil.getTextColorForBackground(Color.parseColor(colString)))
                // Copied into a val so each click listener captures its own row index rather than
                // the changing loop variable.
                val idx = i
                tv2.setOnClickListener {
                    val col = colorRecord.getBackColor(idx)
                    ColorBackgroundAcitivty.idx = idx
                    startColorInput(col)
                }

                // Every swatch is added, even for rows that are not shown, so a swatch's position
                // in buttons equals its colour index.
                buttons.add(tv2)
                ll.addView(tv2)

                // The row is attached only when newLine is true; a hidden row still has its swatch
                // in buttons and its value in the record.
                if (newLine)
                    scrollLayout.addView(ll)

                i += 1
            }

            val buttonsLayout = LinearLayout(this)
            buttonsLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            buttonsLayout.orientation = LinearLayout.HORIZONTAL

            val btnCancel = Button(this)
            btnCancel.text = cancel
            btnCancel.textSize = 16f
            btnCancel.isAllCaps = false
            btnCancel.gravity = Gravity.END
            btnCancel.setTextColor(ColorUtil.getColor(ColorUtil.TEAL, ColorUtil.C400))
            btnCancel.setBackgroundColor(Color.TRANSPARENT)

            // With wrap-content widths the weights divide only the leftover space, 0.7 to cancel
            // and 0.3 to save.
            val paramsCancel = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f)
            paramsCancel.setMargins(48, 12, 48, 12)
            btnCancel.layoutParams = paramsCancel
            // Returns the launching intent without writing the edited record into it.
            btnCancel.setOnClickListener { _ ->
                setResult(Activity.RESULT_CANCELED, this@ColorBackgroundAcitivty.intent)
                this@ColorBackgroundAcitivty.finish() }


            val btnSave = Button(this)

            val paramsSave = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.3f)
            paramsSave.setMargins(48, 12, 48, 12)

            btnSave.text = done
            btnSave.textSize = 16f
            btnSave.isAllCaps = false
            btnSave.gravity = Gravity.END
            btnSave.setTextColor(ColorUtil.getColor(ColorUtil.TEAL, ColorUtil.C400))
            btnSave.setBackgroundColor(Color.TRANSPARENT)

            btnSave.layoutParams = paramsSave
            btnSave.setOnClickListener { _ ->
                intent.putExtra(ColorRecord.NAME, colorRecord)
                // RESULT_FIRST_USER (1), not RESULT_OK, which is -1. The edited record goes back in
                // the intent that started this activity.
                setResult(Activity.RESULT_FIRST_USER, this@ColorBackgroundAcitivty.intent)
                this@ColorBackgroundAcitivty.finish()
            }

            buttonsLayout.addView(btnCancel)
            buttonsLayout.addView(btnSave)

            scrollLayout.addView(buttonsLayout)

            return mainLayout
        }

    fun startColorInput(col: Int) {
        // The picker reports back through colorSelected, because this activity is passed in as its
        // listener.
        HSVColorPickerDialog(this, col, this, R.style.AlertDialogStyleDark).show()

    }

    // At the end of change
    override fun colorSelected(color: Int?) {
        // You will get an Int of the color values
        if (color == null)
            // A null colour leaves the swatch and the record unchanged.
            return
        // Formats the colour as uppercase hex including alpha, so opaque 0xFF336699 becomes
        // "#FF336699"; the swatch at the index saved by the last tap and the matching record entry
        // both take this string.
        val colStr = String.format("#%X", color)
        val tv = buttons[idx]
        tv.setBackgroundColor(color)
        tv.setTextColor(ColorUtil.getTextColorForBackground(color))
        tv.text = colStr
        colorRecord.setBackColorString(idx, colStr)
    }

    /**
     * State here is shared by all instances: idx is written by a swatch tap and read by
     * colorSelected, and buttons and colorRecord are replaced whenever myView is built.
     */
    companion object {
        var idx = 0
        lateinit var buttons: ArrayList<TextView>
        lateinit var colorRecord: ColorRecord

        /**
         * Extra keys for the title and the cancel and save labels; any missing one defaults to
         * empty text.
         */
        val TITLE = "title"
        val CANCEL = "cancel"
        val SAVE = "save"
        val RESULT_ID = 488
    }
}
