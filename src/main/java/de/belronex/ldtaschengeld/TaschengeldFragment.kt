/*
 * Shows the booking records of the activity's model as a scrolling list, with a header row that
 * holds a select-all button. onCreateView builds the list and header and registers the fragment on
 * the activity. onActivityCreated then registers it with the model as a view, sets isInit,
 * attaches the adapter and scrolls according to the sort preference. After that, notifyView
 * rebuilds the adapter from model.elems whenever it is called. The adapter colours each row by
 * date, type and sign, and a long click on any row toggles delete mode, which shows the checkboxes
 * and the header's select bar.
 */
package de.belronex.ldtaschengeld

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.ListFragment
import de.selvevel.ldsoftlib.StringUtil
import de.belronex.ldtaschengeld.util.IView

class TaschengeldFragment : ListFragment(), IView {

    /**
     * Null while the fragment is not attached to an activity.
     */
    private val myactivity: TaschengeldActivity?
        get() = activity as TaschengeldActivity?

    var allSelect = false
    var layoutSelect: LinearLayout? = null
    var btnSelect: Button? = null
    /**
     * Set once the fragment is registered with the model; until then notifyView does nothing.
     */
    private var isInit = false
    lateinit var lv: ListView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        myactivity?.fragment = this
        val v: View = inflater.inflate(R.layout.layout_list_main, null)
        val header: View = inflater.inflate(R.layout.layout_list_header, null)
        lv = v.findViewById(R.id.list)
        // The list is detached from its inflated parent so it can be returned as the fragment's
        // root view, since a view that already has a parent cannot be attached elsewhere.
        if (lv.parent != null) {
            val parent: ViewGroup = lv.parent as ViewGroup
            parent.removeView(lv)
        }
        lv.addHeaderView(header)
        layoutSelect = header.findViewById(R.id.layout_select)
        // The select bar stays hidden until a long click turns delete mode on.
        layoutSelect?.visibility = View.GONE
        btnSelect = header.findViewById(R.id.btn_select)
        btnSelect?.setOnClickListener {
            changeSelection()
        }
        myactivity?.let {
            btnSelect?.setBackgroundColor(it.colorAccent2)
        }
        return lv
    }

    private fun changeSelection() {
        // Example: the first click sets allSelect to true, labels the button with select_none and
        // selects every record; the next click reverses both.
        allSelect = !allSelect
        if (allSelect) {
            btnSelect?.apply {
                text = myactivity!!.getString(R.string.select_none)
            }
            myactivity?.updateSelected(true)
        } else {
            btnSelect?.apply {
                text = myactivity!!.getString(R.string.select_all)
            }
            myactivity?.updateSelected(false)
        }
        // Rebuilds the adapter so the checkboxes show the new selection.
        notifyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        myactivity?.model?.let { model ->
            model.addView(this)
            isInit = true
            myactivity?.let {
                lv.adapter = MyListAdapter(it, model.elems)
            }
        }
        val sortAsc = myactivity?.isPref(Settings.S_SORT_ASC, true) ?: false
        if (sortAsc) {
            // Position 0 is the header, so the list opens at its top.
            setSelection(0)
        } else {
            val pos: Int = myactivity?.model!!.elems.size - 1
            // An empty list gives -1 here, so the selection is skipped. The header takes position
            // 0, so the last record is at pos + 1.
            if (pos > 0) {
                setSelection(pos + 1)
            }
        }
        super.onActivityCreated(savedInstanceState)
    }

    override fun notifyView() {
        if (isInit) {
            val model: BuchungDataModel = myactivity?.model ?: return
            val activity: TaschengeldActivity = myactivity ?: return
            val list: java.util.ArrayList<BuchungData> = model.elems
            // A new adapter is built on each call rather than notifying the old one, so every row
            // is drawn again with the current isDeleteOn and selections.
            listAdapter = MyListAdapter(activity, list)
            // With no records left, the select bar is hidden; isDeleteOn itself is not reset here.
            if (model.elems.size == 0) {
                layoutSelect?.visibility = View.GONE
            }
        }
    }

    // --------------------------------------------------------------------------------
    // List Adapter
    // --------------------------------------------------------------------------------
    private inner class MyListAdapter(
        val activity: TaschengeldActivity, items: java.util.ArrayList<BuchungData>
    ) : ArrayAdapter<BuchungData>(
        activity, R.layout.layout_rows, R.id.row_datum,
        items
    ) {

        /**
         * Zero width with weight 4.5 lets the description share the row with the checkbox that is
         * visible in delete mode.
         */
        val param = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            4.5f
        )
        /**
         * Taken once per adapter; because notifyView creates a new adapter, it is read again on
         * each rebuild. It is compared as a string with record.datum.
         */
        private var current: String = StringUtil.getCurrentDbDateString()

        override fun getView(
            position: Int, convertView: View?,
            parent: ViewGroup
        ): View {
            // The superclass inflates or reuses layout_rows and fills row_datum, which is then
            // overwritten below.
            val item: View = super.getView(position, convertView, parent)

            val tdate: TextView = item.findViewById(R.id.row_datum)
            val tdesc: TextView = item.findViewById(R.id.row_produkt)
            val tcent: TextView = item.findViewById(R.id.row_cent)
            val tsum: TextView = item.findViewById(R.id.row_sum)

            val cbox: CheckBox = item.findViewById(R.id.row_checkbox)
            val rowSet: LinearLayout = item.findViewById(R.id.row_buchung)
            val model: BuchungDataModel = activity.model!!
            // The record is read from the model by position; the header is not counted in this
            // position.
            val record: BuchungData = model.getRecord(position)
            tdate.text = record.getDatumString()
            tdesc.text = record.produkt
            tcent.text = activity.getMoneyString(record.cent)
            tsum.text = activity.getMoneyString(record.summe)
            // A reused row still has the listener of its former position; it must not see this change.
            cbox.setOnCheckedChangeListener(null)
            cbox.isChecked = record.selected
            // entries dated after today get a separate text color
            val color = if (record.datum > current) {
                activity.textColorFuture
            } else {
                activity.textColor
            }
            if (activity.isDeleteOn) {
                tdesc.layoutParams = param
            } else {
                cbox.visibility = View.GONE
            }
            tdate.setTextColor(color)
            tdesc.setTextColor(color)
            tcent.setTextColor(color)
            tsum.setTextColor(color)
            if (record.typ == BuchungData.EINNAME) {
                rowSet.setBackgroundColor(activity.colorBackgroundEinnahme)
            } else {
                rowSet.setBackgroundColor(activity.colorBackgroundAusgabe)
            }
            item.setOnClickListener {
                // The record is looked up again at click time, so the edit receives the model's
                // current entry at this position.
                activity.startEdit(model.getRecord(position))
            }
            // long click toggles delete mode
            item.setOnLongClickListener {
                activity.isDeleteOn = !activity.isDeleteOn
                layoutSelect?.visibility = if (activity.isDeleteOn) View.VISIBLE else View.GONE
                activity.checkDelete()
                // The rebuild makes every row show or hide its checkbox for the new mode.
                notifyView()
                true
            }
            cbox.setOnCheckedChangeListener { compoundButton, isChecked ->
                activity.updateSelected(position, cbox.isChecked)
            }
            // This overrides the date colour for the sum column only: a negative sum gets the
            // expense colour, while zero or a positive sum gets the income colour.
            if (record.summe < 0) {
                tsum.setTextColor(activity.textColorAusgabe)
            } else {
                tsum.setTextColor(activity.textColorEinnahme)
            }

            return item
        }
    }

}
