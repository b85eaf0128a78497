/*
 * Shows the activity's editable background colors as a list. refresh registers this fragment with
 * the activity and rebuilds the adapter; it runs on start and again after the activity applies
 * edits. Each row shows the original and the new color as filled swatches with contrasting text.
 * Tapping a row opens SettingColorDialog with the row position, and the checkbox updates the
 * record's checked flag and the picker button.
 */
package de.selvevel.ldsoftlib

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.ListFragment

/**
 * Fragment that lists the editable colors of the activity.
 */
class ColorDefineFragment : ListFragment() {

    /**
     * Holds only the new-color view of the row that was bound most recently.
     */
    var tvNewColor: TextView? = null

    override fun onStart() {
        super.onStart()
        refresh()
    }

    fun refresh() {
        // The activity calls fragment!!.refresh() after a dialog edit, so this registration must
        // happen before any such edit arrives.
        getMyActivity().fragment = this
        // Adapter over the activity's color list.
        val adapter = MyListAdapter(getMyActivity().list)
        listAdapter = adapter
    }

    inner class MyListAdapter(private var items: ArrayList<ColorEditRecord>)
        : ArrayAdapter<ColorEditRecord>(
        activity!!,
        R.layout.layout_color_list, R.id.row_title, items

    ) {

        override fun getView(
            position: Int,
            convertView: View?,
            container: ViewGroup
        ): View {
            val row = super.getView(position, convertView, container)

            val rowTitle = row.findViewById<TextView>(R.id.row_title)
            val rowValue = row.findViewById<TextView>(R.id.row_color)
            tvNewColor = row.findViewById(R.id.row_color_new)
            val cb = row.findViewById<CheckBox>(R.id.checkBox)

            // Reads from the activity's list, the same instance the adapter was built with, so
            // edits made there show up on the next refresh.
            val rec = getMyActivity().list[position]
            rowTitle.text = rec.title
            rowValue.text = rec.color
            val col = Color.parseColor(rec.color)
            rowValue.setBackgroundColor(col)
            rowValue.setTextColor(ColorUtil.getContrastColor(col))

            tvNewColor!!.text = rec.newColor
            val col1 = Color.parseColor(rec.newColor)
            tvNewColor!!.setBackgroundColor(col1)
            tvNewColor!!.setTextColor(ColorUtil.getContrastColor(col1))

            // Unterdialog starten
            row.setOnClickListener {
                getMyActivity().colorEdit = rec.newColor
                SettingColorDialog.newInstance(
                    position,
                    getString(R.string.color_input_title),
                    getMyActivity().disp.getColorAccent(),
                    rec
                )?.show(getMyActivity().supportFragmentManager, "TEST")
            }
            cb.isChecked = rec.checked
            // Writing checked straight into the shared record lets the activity's isChecked and
            // colorSelected see the new state.
            cb.setOnClickListener {
                rec.checked = cb.isChecked
                getMyActivity().checkBoxChanged()
            }
            if (!getMyActivity().isDark) {
                row.findViewById<LinearLayout>(R.id.list_items).setBackgroundColor(Color.WHITE)
            }
            return row
        }
    }

    /**
     * Throws ClassCastException if this fragment is hosted by any other activity.
     */
    fun getMyActivity(): ColorDefineActivity {
        return activity as ColorDefineActivity
    }
}
