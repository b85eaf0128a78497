/*
 * Lets the user edit the background colors of the current theme's ColorRecord, plus the accent
 * color. onCreate picks the record by dark and modern mode, clones it into colorNewRecord, and
 * builds list from the ';'-separated titles. ColorDefineFragment shows that list, and checking
 * rows reveals the picker button. A picked color is written into every checked row and into
 * colorNewRecord. callback applies a single edited ColorEditRecord, where a negative listId means
 * the accent row. Saving stores colorNewRecord under its name and applies newColor when it is
 * non-empty.
 */
package de.selvevel.ldsoftlib

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar

class ColorDefineActivity : AbstractEditActivity(), HSVColorPickerDialog.OnColorSelectedListener {
    companion object {
        val RESULT_ID = 1251
    }

    var fragment: ColorDefineFragment? = null
    lateinit var btn: ImageView
    lateinit var tvNewColor: TextView

    /**
     * colorRecord supplies the original column values, while colorNewRecord collects the edits and
     * is what gets saved.
     */
    var colorRecord: ColorRecord = ColorRecord()
    var colorNewRecord: ColorRecord = ColorRecord()
    var colorTitles: String = ""
    /**
     * Positions in list can differ from each record's idx, because titles starting with '#' are
     * skipped. For example, "A;#x;B" gives idx 0 and 2 at positions 0 and 1.
     */
    val list: ArrayList<ColorEditRecord> = ArrayList()

    /**
     * newColor stays empty unless the accent row was edited, and save only applies the accent when
     * it is non-empty.
     */
    public var colorEdit: String = ""
    public var newColor: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        disp = DispUtil(this)
        // The theme is set before super.onCreate so that it applies to the views inflated
        // afterwards.
        setTheme(DispUtil.getThemeStyle(this))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_color_select)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.title = getString(R.string.color_select_background_toolbar)
        toolbar.setBackgroundColor(disp.getColorBackgroundToolbar())

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        findViewById<View>(R.id.header)
            .setBackgroundColor(disp.getColorBackgroundHeaderMain())

        colorRecord = if (disp.isDark()) {
            if (disp.isModern()) disp.colorRecordDark2 else disp.colorRecordDark
        } else {
            if (disp.isModern()) disp.colorRecordLight2 else disp.colorRecordLight
        }
        colorTitles = disp.backgroundColorTitles
        colorNewRecord = colorRecord.getClone()

        val arr: List<String> = colorTitles.split(";")
        for (i in arr.indices) {
            val colorString = colorNewRecord.getBackColorString(i)
            // Only titles not starting with '#' become editable rows, but each kept row still uses
            // its original index i into the record.
            if (!arr[i].startsWith("#")) {
                val rec = ColorEditRecord(
                    i,
                    arr[i],
                    colorRecord.getBackColorString(i),
                    colorString,
                    false
                )
                list.add(rec)
            }
        }

        btn = findViewById(R.id.imageView);
        btn.visibility = if (isChecked()) View.VISIBLE else View.INVISIBLE
        btn.setOnClickListener {
            // Start with the color of the last checked item
            var col = Color.GRAY
            // If several rows are checked, the last one in list order wins. Gray is used only when
            // nothing is checked, and the button is hidden in that case.
            list.forEach { x ->
                if (x.checked) {
                    col = Color.parseColor(x.color)
                }
            }
            startColorInput(col)
        }

        // Header
        val titleView = findViewById<TextView>(R.id.title)
        titleView.setTextColor(
            ColorUtil.getTextColorForBackground(
                disp.getColorBackgroundHeaderMain()
            )
        )
        titleView.text = getString(R.string.color_select_background)

        // Rows
        val rowTitle = findViewById<TextView>(R.id.row_title)
        val rowValue = findViewById<TextView>(R.id.row_color)
        tvNewColor = findViewById(R.id.row_color_new)

        // The accent is a standalone row outside the list, so its checkbox is hidden and the
        // picker button never changes it. Its idx 0 is not used, because edits arrive with listId
        // -1.
        val cb = findViewById<CheckBox>(R.id.checkBox)
        val hex = ColorUtil.getColorString(colorAccent)
        val rec = ColorEditRecord(
            0,
            getString(R.string.color_accent_title),
            hex,
            hex,
            false
        )
        cb.visibility = View.INVISIBLE
        rowTitle.text = rec.title
        rowValue.text = rec.color
        val col = Color.parseColor(rec.color)
        // The accent is shown as colored text on a neutral black or white background instead of as
        // a filled swatch.
        rowValue.setBackgroundColor(if (isDark) Color.BLACK else Color.WHITE)
        rowValue.setTextColor(col)
        tvNewColor.text = rec.newColor
        val colNew = Color.parseColor(rec.newColor)
        tvNewColor.setBackgroundColor(if (isDark) Color.BLACK else Color.WHITE)
        tvNewColor.setTextColor(colNew)

        tvNewColor.setOnClickListener {
            colorEdit = rec.newColor
            // Passing -1 as the list id marks this edit as the accent for callback.
            SettingColorDialog.newInstance(-1,
                getString(R.string.color_input_title),
                disp.getColorAccent(),
                rec)?.show(supportFragmentManager, "TEST")
        }

        if (!isDark) {
            findViewById<LinearLayout>(R.id.main_layout).setBackgroundColor(Color.WHITE)
        }

    }

    /**
     * Returns true as soon as any row is checked, and false for an empty list.
     */
    private fun isChecked(): Boolean {
        list.forEach { if (it.checked) return true }
        return false
    }

    private fun startColorInput(col: Int) {
        val cpd = HSVColorPickerDialog(this, col, this, disp.getThemeStyle())
        cpd.show()
        cpd.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(disp.getColorAccent())
        cpd.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(disp.getColorAccent())
    }

    /**
     * A null color means nothing was picked. Otherwise the color string goes into every checked
     * row and into colorNewRecord at that row's idx, not at its list position.
     */
    override fun colorSelected(color: Int?) {
        if (color == null) return
        val colStr = ColorUtil.getColorString(color)
        for (i in 0..list.size - 1) {
            if (list[i].checked) {
                list[i].newColor = colStr
                colorNewRecord.setBackColorString(list[i].idx, colStr)
            }
        }

        fragment?.refresh()
    }

    /**
     * Every menu item ends the activity, but only save and home set status; any other item leaves
     * status unchanged.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.action_save) {
            // Status OK
            status = STATUS_SAVE
            // An empty newColor means the accent was never edited, so parseColor is skipped.
            if (newColor.length>0) {
                setNewAccentColor(Color.parseColor(newColor))
            }
            PreferencesUtil.setPref(
                this,
                colorNewRecord.name,
                colorNewRecord.getPreferenceString()
            )
        } else if (id == android.R.id.home) {
            // Hier übergeben wir Abbruch
            status = STATUS_NONE
        }
        finish()
        return true
    }

    /**
     * listId is the row's position in list and indexes list, while data.idx addresses the column
     * in colorNewRecord.
     */
    public fun callback(
        listId: Int,
        data: ColorEditRecord,
    ) {
        // Call from dialog - this is the same as a selection
        if (listId < 0) {
            // Accent
            newColor = data.newColor
            tvNewColor.setTextColor(Color.parseColor(data.newColor))
            tvNewColor.text = data.newColor
        } else {
            list[listId].newColor = data.newColor
            colorNewRecord.setBackColorString(data.idx, data.newColor)
            fragment!!.refresh()
        }
    }

    /**
     * Called by the fragment after each checkbox click, so the picker button is visible only while
     * at least one row is checked.
     */
    public fun checkBoxChanged() {
        btn.visibility = if (isChecked()) View.VISIBLE else View.INVISIBLE
    }
}
