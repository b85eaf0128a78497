/*
 * Shows category totals from the activity's BuchungDataModel as a list with a header, one row per
 * getCategoryRecords group. Once the activity exists, the fragment registers itself with the
 * activity and as an IView on the model, then builds the adapter. Each later notifyView from the
 * model rebuilds the adapter with fresh totals. The adapter fills and colours each row by whether
 * the group is income or expense.
 */
package de.belronex.ldtaschengeld

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.ListFragment

import de.belronex.ldtaschengeld.BuchungDataModel.ListRecord
import de.belronex.ldtaschengeld.util.IView

class CategoryFragment : ListFragment(), IView {
    /**
     * Set once onActivityCreated runs; notifyView does nothing before that.
     */
    private var isInit = false
    private val myactivity: TaschengeldActivity?
        get() = activity as TaschengeldActivity?

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        myactivity?.fragment = this
        val model = myactivity?.model
        isInit = true
        model?.addView(this)
        refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.layout_list_main, null)
        val header = inflater.inflate(R.layout.layout_cat_header, null)
        val list = v.findViewById<ListView>(R.id.list)
        // The ListView is detached from its inflated parent because Android does not let a view
        // that already has a parent be returned as the fragment's root.
        if (list.parent != null) {
            val parent = list.parent as ViewGroup
            parent.removeView(list)
        }
        list.addHeaderView(header)
        return list
    }

    override fun notifyView() {
        if (isInit && myactivity != null) {
            val model = myactivity?.model
            model?.addView(this)
            if (myactivity != null && model != null) {
                val lr = model.getCategoryRecords()
                // A fresh CategoryListAdapter replaces the old one, so the list shows the totals
                // just recomputed from elems.
                listAdapter = CategoryListAdapter(myactivity!!, lr.list)
            }
        }
    }

    private fun refresh() {
        val model = myactivity?.model
        isInit = true
        if (model != null && myactivity != null) {
            val lr = model.getCategoryRecords()
            listAdapter = CategoryListAdapter(myactivity!!, lr.list)
        }
    }

    class CategoryListAdapter(val activity: TaschengeldActivity, imodel: ArrayList<ListRecord>) : ArrayAdapter<ListRecord>(
        activity, R.layout.layout_cat_list, R.id.list_txt, imodel) {

        companion object {
            /**
             * Shared by all adapters; shown as the row text when model is empty.
             */
            var no_data = ""
        }

        private var model: ArrayList<ListRecord> = imodel

        override fun getView(position: Int, convertView: View?, container: ViewGroup): View {
            // super.getView reuses convertView when one is given and fills list_txt with the
            // item's toString, which the code below then overwrites.
            val row: View = super.getView(position, convertView, container)
            val lblText = row.findViewById<TextView>(R.id.list_txt)
            val lblValue = row.findViewById<TextView>(R.id.list_txt_value)
            val layCat = row.findViewById<LinearLayout>(R.id.lay_cat)
            val color = activity.textColor
            lblText.setTextColor(color)
            lblValue.setTextColor(color)
            if (model.size > 0) {
                val lr = model[position]
                lblText.text = lr.txt
                // EINNAME groups show their income total on the income background; every other typ
                // shows the expense total on the expense background.
                if (lr.typ == BuchungData.EINNAME) {
                    lblValue.text = activity.getMoneyString(lr.ein)
                    layCat.setBackgroundColor(activity.colorBackgroundEinnahme)
                } else {
                    lblValue.text = activity.getMoneyString(lr.aus)
                    layCat.setBackgroundColor(activity.colorBackgroundAusgabe)
                }
            } else {
                lblText.text = no_data
            }
            return row
        }

    }
}
