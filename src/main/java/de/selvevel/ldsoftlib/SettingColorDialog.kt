/*
 * Shows a dialog fragment for editing one colour of a ColorEditRecord. It offers a column of
 * swatches (white, the current colour system, black), a text field and a preview button that opens
 * an HSV picker. newInstance packs the arguments, and onCreateView reads them back and builds the
 * views. Swatch clicks and picker results (through colorSelected) update the field and the
 * preview. The positive button stores the field text in the record and hands it to the host
 * ColorDefineActivity's callback.
 */
package de.selvevel.ldsoftlib

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment

class SettingColorDialog: AppCompatDialogFragment(), HSVColorPickerDialog.OnColorSelectedListener {


    /**
     * Called back by the picker; a null colour, such as a cancelled pick, leaves every view and
     * the record unchanged.
     */
    override fun colorSelected(color: Int?) {
        if (color == null)
            return
        btnStart.setBackgroundColor(color)
        btnStart.setTextColor(ColorUtil.getTextColorForBackground(color))
        // The record is updated here, but the positive button overwrites newColor with the field
        // text anyway, so the field is what finally counts.
        colorEditRecord.newColor = ColorUtil.getColorString(color)
        etColor.setText(ColorUtil.getColorString(color))
    }

    /**
     * Needs an attached ColorDefineActivity, since both the context and the theme style come from
     * it.
     */
    fun startColorInput(col: Int) {

        val dialog = HSVColorPickerDialog(myactivity!!,
            col,
            this,
            myactivity!!.disp.getThemeStyle())

        dialog.show()
        // The picker's buttons are tinted after show() so they match this dialog's accent colour.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(accentColor)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(accentColor)
    }

    var saveListId = 0
    var accentColor: Int = Color.CYAN
    lateinit var etColor: EditText
    lateinit var btnStart: TextView

    lateinit var colorEditRecord: ColorEditRecord

    /**
     * Builds one swatch labelled "name  (#RRGGBB)"; Color.parseColor throws
     * IllegalArgumentException if colorSetV is not a valid colour string.
     */
    private fun createTextView(colorV: String, colorSetV: String): TextView {

        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(10, 10, 10, 10)
        val tv = TextView(activity)
        tv.text = "$colorV  ($colorSetV)"
        tv.setPaddingRelative(20, 10, 10, 10)
        val colorSet = Color.parseColor(colorSetV)
        tv.setBackgroundColor(colorSet)
        tv.setTextColor(ColorUtil.getTextColorForBackground(colorSet))
        tv.textSize = 16f
        tv.layoutParams = params
        tv.gravity = Gravity.CENTER_HORIZONTAL

        // Clicking a color entry copies its "#RRGGBB" value into the edit field and preview button
        tv.setOnClickListener { v: View ->
            v as TextView

            // Recovers the colour from the label, e.g. "WHITE  (#FFFFFF)" gives "#FFFFFF"; unlike
            // colorSelected, this does not write to the record.
            val textv = v.text.toString().substringAfter("(").substringBefore(")")
            etColor.setText(textv)
            val colorSet0 = Color.parseColor(textv)
            btnStart.setBackgroundColor(colorSet0)
            btnStart.setTextColor(ColorUtil.getTextColorForBackground(colorSet0))

        }
        return tv
    }

    companion object {
        /**
         * Stores every value in the arguments Bundle so it can be restored when the fragment is
         * recreated.
         */
        fun newInstance(listId: Int, title: String, accent: Int, rec: ColorEditRecord) =
            SettingColorDialog().apply {
                arguments = Bundle().apply {
                    putInt("listid", listId)
                    putString("title", title)
                    putInt("accentcolor", accent)
                    putParcelable(ColorEditRecord.NAME, rec)
                }
            }
    }


    /**
     * Null when detached; a host that is not a ColorDefineActivity throws ClassCastException at
     * the cast.
     */
    val myactivity: ColorDefineActivity?
        get() = if (activity != null) activity as ColorDefineActivity else null

    override fun onCreateView( inflater: LayoutInflater,
                               container: ViewGroup?,
                               savedInstanceState: Bundle?): View {


        val view = inflater.inflate(R.layout.edit_color, container, false)
        val mArgs = arguments
        saveListId = mArgs?.getInt("listid") ?: 0
        val title = mArgs?.getString("title")
        // Without a record argument, a blank placeholder record is used.
        colorEditRecord = mArgs?.getParcelable(ColorEditRecord.NAME) ?:
            ColorEditRecord(0,"","","", false)
        accentColor = mArgs?.getInt("accentcolor", Color.DKGRAY) ?: Color.DKGRAY
        val insertLayout = view.findViewById<LinearLayout>(R.id.insert_layout)
        etColor = view.findViewById(R.id.setting_color)
        btnStart = view.findViewById(R.id.btncolor)
        val titleTv = view.findViewById<TextView>(R.id.title)
        val buttonneg = view.findViewById<TextView>(R.id.buttonneg)
        val buttonpos = view.findViewById<TextView>(R.id.buttonpos)

        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(10, 3, 10, 3)
        params.gravity = 4
        // The swatch list follows the host's current colour system, picked by colorId.
        val colId: Int = myactivity!!.disp.colorId
        val cols = ColorUtil.colorSystem[colId]
        val cols_names = ColorUtil.getColorValues()

        insertLayout.addView(createTextView("WHITE", "#FFFFFF"))
        for (i in 0 until cols.size - 1) {
            insertLayout.addView(createTextView(cols_names[i], cols[i]), params)
        }
        insertLayout.addView(createTextView("BLACK", "#000000"))

        // newColor must be a parseable colour string, otherwise view creation fails here.
        val colorSet = Color.parseColor(colorEditRecord.newColor)
        btnStart.setBackgroundColor(colorSet)
        btnStart.setTextColor(ColorUtil.getTextColorForBackground(colorSet))

        titleTv.text = title
        etColor.setText(colorEditRecord.newColor)
        etColor.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO)
        buttonneg.setOnClickListener {
            dismiss()
        }
        buttonneg.setTextColor(accentColor)
        buttonpos.setOnClickListener {

            // The field text is passed on unvalidated, so whatever the user typed reaches the
            // callback.
            colorEditRecord.newColor = etColor.text.toString()
            myactivity?.callback(saveListId, colorEditRecord)
            dismiss()


        }
        buttonpos.setTextColor(accentColor)

        btnStart.setOnClickListener {
            // Text typed into the field that does not parse opens the picker at the record's colour.
            startColorInput(try { Color.parseColor(etColor.text.toString()) } catch (e: IllegalArgumentException) { colorSet })
        }


        return view

    }


}
