/*
 * Shows the model's records as a list and redraws it whenever the model notifies its views. In
 * onStart it binds an adapter directly to the model's elems list and registers itself as an IView.
 * notifyView therefore only needs notifyDataSetChanged after the model refills that list in place.
 * It assumes its activity is a HeadDataActivity.
 */
package de.belronex.ldtaschengeld

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.fragment.app.ListFragment
import de.belronex.ldtaschengeld.util.IView

class HeadDataFragment : ListFragment(), IView {
    fun getMyactivity() : HeadDataActivity {
        // Throws ClassCastException if the fragment is hosted by any other activity.
        return activity as HeadDataActivity
    }

    override fun onStart() {
        super.onStart()
        listAdapter = MyListAdapter(getMyactivity().headDataModel.elems)
        // addView skips duplicates, so repeated onStart calls register this fragment only once.
        getMyactivity().headDataModel.addView(this)
    }

    override fun notifyView() {
        (listAdapter as ArrayAdapter<*>?)?.notifyDataSetChanged()
    }

    private inner class MyListAdapter(items: ArrayList<HeadData>) : ArrayAdapter<HeadData>(getActivity()!!, R.layout.layout_headdata_fragment, R.id.row_id, items) {
        override fun getView(position: Int, convertView: View?, container: ViewGroup): View {
            // The super call inflates or reuses the row and writes toString into row_id. The lines
            // below overwrite that text.
            val rv = super.getView(position, convertView, container)
            val tv_id: TextView = rv.findViewById(R.id.row_id)
            val tv_datum: TextView = rv.findViewById(R.id.row_datum)
            val tv_name: TextView = rv.findViewById(R.id.row_name)
            val di: HeadDataModel=getMyactivity().headDataModel
            val r: HeadData = di.getRecord(position)
            tv_id.setText(r.id.toString())
            tv_datum.setText(r.getDatumString())
            tv_name.setText(r.name)
            // The record is looked up by position when the click happens, not when the row is
            // drawn.
            rv.setOnClickListener { getMyactivity().startEdit(di.elems.get(position))  }
            return rv
        }
    }
}
