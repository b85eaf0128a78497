/*
 * Lists one row per month from the activity's BuchungDataModel, each with income, expense and
 * their difference. onCreateView registers the fragment with the activity and the model, builds
 * the list with its header and first adapter, and marks the fragment initialised. After that, the
 * model calls notifyView, which replaces the adapter with fresh month records. Colours and money
 * formatting come from the hosting TaschengeldActivity.
 */
package de.belronex.ldtaschengeld

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.ListFragment

import de.belronex.ldtaschengeld.BuchungDataModel.ListRecord
import de.belronex.ldtaschengeld.util.IView

import java.util.ArrayList

class MonthFragment : ListFragment(), IView {
  /**
   * Returns null while detached; the cast assumes the host is a TaschengeldActivity.
   */
  private fun getMyactivity() : TaschengeldActivity? {
    var activity: TaschengeldActivity? = null
    if (this.activity != null) {
      activity = this.activity as TaschengeldActivity?
    }
    return activity
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    var model: BuchungDataModel? = null

    if (getMyactivity() != null)
      getMyactivity()?.fragment = this

    val view = inflater.inflate(R.layout.layout_list_main, null)

    val viewHeader = inflater.inflate(R.layout.layout_month_header, null)

    val listView: ListView = view.findViewById(R.id.list)
    // The list is taken out of the inflated layout because it alone is returned as the fragment's
    // view, and a view that already has a parent cannot be attached elsewhere.
    if(listView.parent != null) {
      (listView.parent as ViewGroup).removeView(listView)
    }
    listView.addHeaderView(viewHeader)

    model = getMyactivity()?.model
    // Throws if there is no activity or model, since the model is forced non-null here.
    model!!.addView(this)

    if (getMyactivity() != null) {
      listView.adapter = MonthListAdapter(getMyactivity() as TaschengeldActivity, model.getMonthRecords().list)
      isInit = true
    }

    return listView
  }


  private var isInit = false
  override fun notifyView() {
    // Calls are ignored until onCreateView has set the first adapter.
    if (isInit) {
      var model: BuchungDataModel? = null

      if (getMyactivity() != null)
        model = getMyactivity()?.model

      if (model != null) {
        model.addView(this)
      }
      if (getMyactivity() != null && model != null) {
        listAdapter = MonthListAdapter(getMyactivity() as TaschengeldActivity, model.getMonthRecords().list)
      }
    }
  }

  companion object {
    var no_data = ""
  }

  class MonthListAdapter(
    val activity: TaschengeldActivity, var model: ArrayList<ListRecord>) : ArrayAdapter<ListRecord>(activity, R.layout.layout_mon_list, R.id.list_txt_mon, model) {

    override fun getView(position: Int, convertView: View?, container: ViewGroup): View {
      val view = super.getView(position, convertView, container)
      val txtMon = view.findViewById<TextView>(R.id.list_txt_mon)
      val listTxtEin = view.findViewById<TextView>(R.id.list_txt_ein)
      val listTxtAus = view.findViewById<TextView>(R.id.list_txt_aus)
      val listTxtDiff = view.findViewById<TextView>(R.id.list_txt_diff)
      txtMon.setTextColor(activity.textColor)
      listTxtEin.setTextColor(activity.textColorEinnahme)
      listTxtAus.setTextColor(activity.textColorAusgabe)

      // A position beyond the records falls to the else branch, which shows no_data.
      if (position < model.size && model.size > 0) {
        txtMon.text = ""
        val record = model[position]
        if (record.mon.isNotEmpty()) {
          // Dashes in the month key become dots for display.
          txtMon.text = record.mon.replace("-", ".")
        }
        listTxtEin.text = activity.getMoneyString(record.ein)
        listTxtAus.text = activity.getMoneyString(record.aus)
        // The difference is in cents. For example, ein 500 and aus 800 give -300, shown in the
        // expense colour; zero or more uses the income colour.
        val diff: Int = record.ein - record.aus
        listTxtDiff.text = activity.getMoneyString(diff)
        if (diff < 0) {
          listTxtDiff.setTextColor(activity.textColorAusgabe)
        } else {
          listTxtDiff.setTextColor(activity.textColorEinnahme)
        }
      } else {
        txtMon.text = no_data
      }
      return view
    }

  }
}
