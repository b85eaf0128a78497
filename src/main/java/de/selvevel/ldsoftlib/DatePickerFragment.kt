/*
 * Shows the platform DatePickerDialog, opened on the date held in a view-format string from the
 * fragment arguments and falling back to StringUtil's current date. The picked date goes to the
 * host activity, but only if the host implements OnDateSetListener. newInstance must be used to
 * create the fragment so that the date and button color arrive as arguments.
 */
package de.selvevel.ldsoftlib

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import java.util.Calendar

class DatePickerFragment : DialogFragment() {
    private var listener: DatePickerDialog.OnDateSetListener? = null
    private var viewDate = ""
    private var color = 0

    // reads the date and the button color from the arguments
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        viewDate = arguments?.getString(DATE) ?: StringUtil.getCurrentViewDateString()
        color = arguments?.getInt(COLOR) ?: 0

        // get actual date set on input field or now date
        val calendar = Calendar.getInstance()
        val date = StringUtil.getDateFromView(viewDate)
        calendar.time = date
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // If the host does not implement the interface, listener stays null and the picked date is
        // not reported anywhere.
        if (context is DatePickerDialog.OnDateSetListener) {
            listener = context as DatePickerDialog.OnDateSetListener
        }

        val dialog = DatePickerDialog(activity!!, listener, year, month, day)
        // The dialog is shown first because AlertDialog.getButton returns null until the dialog
        // has been created, and that would leave the tint unapplied.
        dialog.show()
        val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton?.setTextColor(color)
        val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        negativeButton?.setTextColor(color)
        return dialog
    }

    companion object {
        const val DATE = "date"
        const val COLOR = "color"
        fun newInstance(viewDate: String, color: Int): DatePickerFragment {
            val frag = DatePickerFragment()
            val args = Bundle()
            args.putString(DATE, viewDate)
            args.putInt(COLOR, color)
            frag.setArguments(args)
            return frag
        }
    }
}
