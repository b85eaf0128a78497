/*
 * Shows booking records grouped by year as a list with a header view above the rows. onCreateView
 * builds the bare ListView. onActivityCreated registers the fragment with the activity and its
 * model and fills the list. Later model changes arrive through notifyView, which swaps in a new
 * adapter built from the category-year records. The nested adapter styles each row by record type
 * and prints a year only where it differs from the row before.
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
import androidx.core.content.ContextCompat
import androidx.fragment.app.ListFragment
import de.belronex.ldtaschengeld.util.IView

class CategoryFragmentYear : ListFragment(), IView {

    /**
     * Set to true in onActivityCreated; until then notifyView builds no adapter for model
     * callbacks.
     */
    private var isInit: Boolean = false

    /**
     * Null while the fragment is detached; the cast throws if the host is not a
     * TaschengeldActivity.
     */
    private val myactivity: TaschengeldActivity?
        get() = activity as TaschengeldActivity?

    class CategoryYearListAdapter (val activity : TaschengeldActivity, imodel: ArrayList<BuchungDataModel.ListRecord>) :
        ArrayAdapter<BuchungDataModel.ListRecord>(activity, R.layout.layout_cat_year_list,
        R.id.list_txt, imodel) {

        var colorHeader: Int = 0

        companion object {
            /**
             * Kept in the companion, so one value serves every adapter instance.
             */
            var no_data: String = ""

        }
        private var model: ArrayList<BuchungDataModel.ListRecord> = imodel
        private var lastYear: String = ""


        // super.getView inflates or reuses the row and fills list_txt from the record's toString,
        // which the code below overwrites.
        override fun getView(position: Int, convertView: View?, container: ViewGroup): View {
            val rowView = super.getView(position, convertView, container)

            val txt_year = rowView.findViewById<TextView>(R.id.list_year)
            val txt_text = rowView.findViewById<TextView>(R.id.list_txt)
            val txt_value = rowView.findViewById<TextView>(R.id.list_txt_value)
            val lay_cat = rowView.findViewById<LinearLayout>(R.id.lay_cat)
            // Colors are reset on every call because a recycled row may still carry the year
            // colors of an ANZEIGE row.
            val tc = activity.textColor
            txt_text.setTextColor(tc)
            txt_value.setTextColor(tc)
            txt_year.setTextColor(tc)

            if (model.size > 0) {
                val record = model[position]

                // The year is only shown on its first row unless the setting asks for it on every row.
                // The row before decides, since rows are drawn in any order when the list scrolls.
                lastYear = if (position > 0) model[position - 1].mon else ""
                // Example: with rows for 2023, 2023 and 2024, the year shows on rows 0 and 2 only;
                // with S_YEAR on, it shows on all three.
                if (activity.isPref(Settings.S_YEAR, false) || lastYear != record.mon) {
                    txt_year.text = record.mon
                    lastYear = record.mon
                } else
                    txt_year.text = ""


                txt_text.text = record.txt
                when (record.typ) {
                    BuchungData.EINNAME -> {
                        txt_value.text = activity.getMoneyString(record.ein)
                        lay_cat.setBackgroundColor(activity.colorBackgroundEinnahme)
                    }
                    BuchungData.AUSGABE -> {
                        txt_value.text = activity.getMoneyString(record.aus)
                        lay_cat.setBackgroundColor(activity.colorBackgroundAusgabe)
                    }
                    // ANZEIGE rows show no amount and use the year colors for the background and
                    // all three texts.
                    BuchungData.ANZEIGE -> {
                        txt_value.text = ""
                        lay_cat.setBackgroundColor(activity.colorYear)
                        val ty = activity.textColorYear
                        txt_text.setTextColor(ty)
                        txt_value.setTextColor(ty)
                        txt_year.setTextColor(ty)
                    }
                }
            } else {
                txt_text.text = no_data
            }

            return rowView
        }

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        myactivity?.fragment = this

        val model = myactivity?.model
        // Set before addView, so any notifyView reaching the fragment from here on rebuilds the
        // adapter.
        isInit = true
        model?.addView(this)

        refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootview = inflater.inflate(R.layout.layout_list_main, null)
        val header = inflater.inflate(R.layout.layout_cat_year_header, null)

        val lv = rootview.findViewById<ListView>(R.id.list)
        // A view may have only one parent, so the list is detached from the inflated layout before
        // it becomes the fragment's root.
        if (lv.parent != null)
            (lv.parent as ViewGroup).removeView(lv)
        // The header takes ListView position 0, so ListView positions run one ahead of adapter
        // positions.
        lv.addHeaderView(header)

        return lv
    }



    override fun notifyView() {
        if (isInit) {
            val model = myactivity?.model
            model?.addView(this)

            if (myactivity != null && model != null)
                // Builds a new adapter from getCategoryYearRecords on every call and leaves
                // colorHeader at 0.
                setListAdapter(CategoryYearListAdapter(myactivity!!, model.getCategoryYearRecords().list))
        }

    }

    /**
     * Builds the first adapter and, unlike notifyView, also sets its header color from resources.
     */
    private fun refresh() {
        val model = myactivity?.model
        isInit = true
        if (model != null && myactivity != null) {
            val adapter = CategoryYearListAdapter(myactivity!!, model.getCategoryYearRecords().list)
            adapter.colorHeader = ContextCompat.getColor(myactivity!!.applicationContext, R.color.backgroundHeaderCatYear)

            setListAdapter(adapter)
        }
    }

}
