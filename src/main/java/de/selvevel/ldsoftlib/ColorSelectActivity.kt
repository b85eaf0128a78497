/*
 * Lets the user pick a color family and hands its index back to the caller. The caller supplies
 * the heading and the cancel label through the TITLE and CANCEL extras. Each row shows a family
 * name plus ten numbered swatches, and tapping anywhere in the row ends the activity. The chosen
 * index is written under COLOR_ID into the same intent that started the screen, and that intent is
 * returned with result code RESULT_ID. Cancel returns -1 in the same way, so the caller tells the
 * two apart by the extra, not by the result code.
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

class ColorSelectActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getMyView())
    }

    private fun getMyView(): LinearLayout {
        // `!!` throws if the activity was started with no extras at all. A missing key alone gives
        // 0 here, or an empty string for the title and the cancel label.
        colorId = intent.extras!!.getInt(COLOR_ID, 0)
        val title = intent.extras!!.getString(TITLE, "")
        val cancel = intent.extras!!.getString(CANCEL, "")

        val context = this@ColorSelectActivity
        val myView = LinearLayout(context)
        myView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        myView.orientation = LinearLayout.VERTICAL
        myView.setPaddingRelative(20, 10, 20, 10)
        myView.setBackgroundColor(Color.DKGRAY)
        myView.fitsSystemWindows = true

        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.setMargins(10, 20, 10, 20)

        val scrollView = ScrollView(context)
        myView.addView(scrollView)
        val scrollerLayout = LinearLayout(context)
        scrollerLayout.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        scrollerLayout.orientation = LinearLayout.VERTICAL
        scrollerLayout.setPaddingRelative(20, 10, 20, 10)
        scrollView.addView(scrollerLayout)

        val titleParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        titleParams.setMargins(24, 20, 10, 20)
        val listTitle = TextView(context)
        listTitle.text = title
        listTitle.setTextColor(Color.YELLOW)
        listTitle.textSize = 16f
        listTitle.layoutParams = titleParams
        scrollerLayout.addView(listTitle)

        // The inclusive range 0..size-2 yields the same rows as ColorInfo's `0 until size-1`; with
        // twenty names that is indices 0 to 18. With a single name the range is empty and only the
        // title and the button appear.
        val colorSize = ColorUtil.colorsNames.size - 2
        for (c in 0..colorSize) {
            val rowLayout = LinearLayout(context)
            val topParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            topParams.setMargins(48, 6, 12, 6)
            rowLayout.layoutParams = topParams
            rowLayout.orientation = LinearLayout.HORIZONTAL
            rowLayout.weightSum = 1.0f
            // The lambda captures this row's c, so tapping the third row returns 2. The child
            // TextViews are not clickable, so a tap on them reaches the row's listener.
            rowLayout.setOnClickListener { this@ColorSelectActivity.gotoReturn(c) }

            val rowTitle = TextView(context)
            rowTitle.text = ColorUtil.colorsNames[c]
            rowTitle.setPaddingRelative(3, 18, 3, 18)
            rowTitle.setTextColor(Color.BLACK)
            rowTitle.textSize = 12f
            // The weights add up to 0.45 plus 10 × 0.05, which is 0.95 out of 1.0, so a strip of
            // 0.05 at the end of each row stays empty.
            val lParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.45f)
            lParams.setMargins(12, 6, 48, 6)
            rowTitle.layoutParams = lParams
            rowTitle.setBackgroundColor(ColorUtil.getColor(c, ColorUtil.C600))
            // This call replaces the BLACK text color set a few lines above; only this later value
            // takes effect.
            rowTitle.setTextColor(ColorUtil.getTextColorAccentBW(c))
            rowTitle.gravity = Gravity.CENTER_HORIZONTAL
            rowLayout.addView(rowTitle)

            // Unlike ColorInfo, the cell count is fixed at ten rather than taken from
            // colorItemNames, so getColor must accept item indices 0 to 9 for every family.
            val itemSize = 10
            for (i in 0 until itemSize) {
                val colorSingle = TextView(context)
                colorSingle.text = i.toString()
                colorSingle.setPaddingRelative(3, 18, 3, 18)
                colorSingle.textSize = 12f
                val iParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.05f)
                iParams.setMargins(0, 6, 0, 6)
                colorSingle.layoutParams = iParams

                colorSingle.setBackgroundColor(ColorUtil.getColor(c, i))
                colorSingle.setTextColor(ColorUtil.getTextColorBW(c, i))
                colorSingle.gravity = Gravity.CENTER_HORIZONTAL
                rowLayout.addView(colorSingle)
            }

            scrollerLayout.addView(rowLayout)
        }

        val btnCancel = Button(context)
        btnCancel.text = cancel
        btnCancel.textSize = 16f
        btnCancel.isAllCaps = false
        btnCancel.setTextColor(ColorUtil.getColor(ColorUtil.TEAL, ColorUtil.C400))
        val cParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        cParams.setMargins(48, 12, 48, 12)
        btnCancel.layoutParams = cParams
        // Leaving with the back button skips this listener; finish() then runs without setResult,
        // so the caller gets RESULT_CANCELED and no COLOR_ID.
        btnCancel.setOnClickListener {
            intent.putExtra(COLOR_ID, -1)
            setResult(RESULT_ID, intent)
            this@ColorSelectActivity.finish()
        }
        scrollerLayout.addView(btnCancel)

        return myView
    }

    private fun gotoReturn(id: Int) {
        intent.putExtra(COLOR_ID, id)
        setResult(RESULT_ID, intent)
        this@ColorSelectActivity.finish()
    }

    companion object {
        /**
         * This lives in the companion object, so it is shared by every instance, and each launch
         * overwrites it with the incoming COLOR_ID.
         */
        var colorId = 0
        val COLOR_ID = "colorId"
        /**
         * The activity returns this custom code for both a selection and a cancel, never
         * RESULT_OK.
         */
        val RESULT_ID = 484
        val TITLE = "title"
        val CANCEL = "cancel"
    }
}
