/*
 * Shows a report dialog that asks for a date range and a switch option, then passes the chosen
 * values to the hosting activity. The From and To buttons hold view-format date strings, and
 * tapping one opens the activity's date picker for that button. Confirming converts both texts to
 * database format and passes them, with the switch state, to reportCallback.
 */
package de.belronex.ldtaschengeld

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import de.selvevel.ldsoftlib.StringUtil

class StartReportDialog {
    /**
     * Set in showAlertDialog, where the passed context must be a TaschengeldActivity or the cast
     * throws.
     */
    private lateinit var myActivity: TaschengeldActivity
    private lateinit var sw1: Switch
    private lateinit var btnFrom: Button
    private lateinit var btnTo: Button

    fun showAlertDialog(context: Context) {

        myActivity = context as TaschengeldActivity

        val inflater = myActivity.layoutInflater
        val dialogBuilder: View = inflater.inflate(R.layout.dialog_from_to, null)
        sw1 = dialogBuilder.findViewById<Switch>(R.id.switch1)
        btnFrom = dialogBuilder.findViewById<Button>(R.id.btnDateFrom)
        btnTo = dialogBuilder.findViewById<Button>(R.id.btnDateTo)
        // The default range runs from a fixed start date up to today.
        btnFrom.text = StringUtil.getViewDateString("2010-01-01")
        btnTo.text = StringUtil.getCurrentViewDateString()
        // The button's current text is passed to the picker as its starting date, together with
        // the button itself.
        btnFrom.setOnClickListener {
            myActivity.startDatePicker(btnFrom, btnFrom.text.toString())
        }
        btnTo.setOnClickListener {
            myActivity.startDatePicker(btnTo, btnTo.text.toString())
        }
        val dialog = AlertDialog.Builder(myActivity)
        dialog.setCustomTitle(dialogBuilder)
        dialog.setMessage(myActivity.getString(R.string.report_msg))
            .setCancelable(true).setPositiveButton(myActivity.getString(R.string.dialog_button_yes)) { dialog, which ->
                val dbDateFrom = StringUtil.getDbDateString(btnFrom.text.toString())
                val dbDateTo = StringUtil.getDbDateString(btnTo.text.toString())
                myActivity.reportCallback(dbDateFrom, dbDateTo, sw1.isChecked)
                dialog.cancel()
            }.setNegativeButton(myActivity.getString(R.string.dialog_button_no)) { dialog, which ->
                dialog.cancel()
            }
        val alert: AlertDialog = dialog.create()
        alert.show()
        // Color buttons
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(Color.TRANSPARENT)
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(myActivity.colorAccent2)
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(Color.TRANSPARENT)
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(myActivity.colorAccent2)

        btnFrom.setBackgroundColor(myActivity.colorAccent2)
        btnTo.setBackgroundColor(myActivity.colorAccent2)
    }
}
