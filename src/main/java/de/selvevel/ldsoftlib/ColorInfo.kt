/*
 * Builds a scrolling, read-only screen that previews the palettes in ColorUtil, built in code with
 * no layout file. It has two parts. First comes a list of the colorsTextRallayNames entries, each
 * drawn in its matching colorsTextRallay color on black. Then comes a grid with one row per entry
 * of colorsNames: a title cell filled with the row's C600 color, followed by one numbered cell for
 * each index of colorItemNames. ColorUtil.getColor and getTextColorBW supply the colors by family
 * index and item index. The OK button closes the screen and returns no result.
 */
package de.selvevel.ldsoftlib

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class ColorInfo : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getMyView())
    }

    private fun getMyView(): LinearLayout {
        val context = this@ColorInfo
        val myView = LinearLayout(context)
        myView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        myView.orientation = LinearLayout.VERTICAL
        myView.setPaddingRelative(20, 10, 20, 10)

        // This single LayoutParams object is shared by every entry in the first list, so changing
        // it later changes the margins of all of them at once.
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.setMargins(10, 20, 10, 20)

        val scrollView = ScrollView(context)
        myView.addView(scrollView)
        val scrollerLayout = LinearLayout(context)
        scrollerLayout.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        scrollerLayout.orientation = LinearLayout.VERTICAL
        scrollerLayout.setPaddingRelative(20, 10, 20, 10)
        scrollView.addView(scrollerLayout)

        val title = TextView(context)
        title.text = "Color Rallay"
        title.setTextColor(Color.YELLOW)
        title.textSize = 16f
        // tParams is reused for the subtitle below, so the two headings always keep the same
        // margins.
        val tParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        tParams.setMargins(10, 20, 10, 20)
        title.layoutParams = tParams
        scrollerLayout.addView(title)

        // the last name is not shown
        val to = ColorUtil.colorsTextRallayNames.size - 1
        // The range runs to size minus 2; with five names, for example, it covers indices 0 to 3.
        // colorsTextRallay is read with the same index, so it needs at least that many entries.
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, which
        // would abort building the screen.
        for (c in 0 until to) {
            val colorView = TextView(context)
            colorView.text = ColorUtil.colorsTextRallayNames[c]
            colorView.setPaddingRelative(20, 10, 10, 10)

            colorView.setTextColor(Color.parseColor(ColorUtil.colorsTextRallay[c]))
            colorView.textSize = 16f
            colorView.layoutParams = params
            colorView.setBackgroundColor(Color.BLACK)
            colorView.gravity = Gravity.CENTER_HORIZONTAL

            scrollerLayout.addView(colorView)
        }

        val subTitle = TextView(context)
        subTitle.text = "Metal Color Design"
        subTitle.setTextColor(Color.YELLOW)
        subTitle.textSize = 16f
        subTitle.layoutParams = tParams
        scrollerLayout.addView(subTitle)

        val colorSize = ColorUtil.colorsNames.size - 1
        // As in the first list, `until` together with size - 1 leaves out the last family; twenty
        // names would give rows 0 to 18.
        for (c in 0 until colorSize) {
            val rowLayout = LinearLayout(context)
            rowLayout.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            rowLayout.orientation = LinearLayout.HORIZONTAL
            rowLayout.weightSum = 1.0f

            val rowTitle = TextView(context)
            rowTitle.text = ColorUtil.colorsNames[c]
            rowTitle.setPaddingRelative(3, 20, 3, 20)
            rowTitle.setTextColor(Color.BLACK)
            rowTitle.textSize = 12f

            // Against a weightSum of 1.0, the title takes 0.25 and each item cell takes 0.05, so a
            // row is filled exactly only when there are fifteen items.
            val rParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.25f)
            rowTitle.layoutParams = rParams
            rowTitle.setBackgroundColor(ColorUtil.getColor(c, ColorUtil.C600))
            rowTitle.gravity = Gravity.CENTER_HORIZONTAL
            rowLayout.addView(rowTitle)

            val itemSize = ColorUtil.colorItemNames.size
            for (i in 0 until itemSize) {
                val colorSingle = TextView(context)
                // The text of each cell is its item index, and its background and text colors both
                // come from the same (c, i) pair.
                colorSingle.text = i.toString()
                colorSingle.setPaddingRelative(3, 20, 3, 20)
                colorSingle.textSize = 12f
                colorSingle.layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.05f)

                colorSingle.setBackgroundColor(ColorUtil.getColor(c, i))
                colorSingle.setTextColor(ColorUtil.getTextColorBW(c, i))
                colorSingle.gravity = Gravity.CENTER_HORIZONTAL
                rowLayout.addView(colorSingle)
            }

            scrollerLayout.addView(rowLayout)
        }

        val btnOk = Button(context)
        btnOk.text = "OK"
        btnOk.textSize = 16f
        btnOk.isAllCaps = false
        // The button text uses the TEAL family at C400. Tapping it only calls finish(), so the
        // caller receives the default result.
        btnOk.setTextColor(ColorUtil.getColor(ColorUtil.TEAL, ColorUtil.C400))
        btnOk.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        btnOk.setOnClickListener { this.finish() }
        scrollerLayout.addView(btnOk)

        return myView
    }
}
