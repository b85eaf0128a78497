/*
 * Shows a 24-hour time picker dialog that starts at a time given as a string, with both buttons
 * tinted in a given color. newInstance stores the time string and color in the fragment arguments,
 * and onCreateDialog reads them back. It takes the hour from the string's first two characters and
 * the minute from StringUtil's Calendar. The chosen time goes to the hosting context only when
 * that context implements OnTimeSetListener.
 */
package de.selvevel.ldsoftlib

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment

import java.util.Calendar

@Suppress("DEPRECATION")
class TimePickerFragment : DialogFragment() {

    private var viewTime = ""
    private var color = 0
    private var listener: TimePickerDialog.OnTimeSetListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Without a time argument, the start time is StringUtil's current view date string.
        viewTime = arguments?.getString(TIME)?: StringUtil.getCurrentViewDateString()
        color = arguments?.getInt(COLOR)?: 0
        val localeTime: Calendar = StringUtil.getTimeAsCalendar(viewTime)
        val hour: Int
        // For "08:30" the hour is 8. A string of two characters or fewer starts the picker at 12.
        if (viewTime.length > 2) {
            hour = viewTime.substring(0, 2).toInt()
        } else {
            hour = 12
        }
        val minute = localeTime.get(Calendar.MINUTE)

        // If the host does not implement the listener, the listener stays null and the picked time
        // is reported nowhere.
        if (context is TimePickerDialog.OnTimeSetListener) {
            listener = context as TimePickerDialog.OnTimeSetListener
        }

        val dialog = TimePickerDialog(
            requireActivity(), listener, hour, minute, true
        )
        // The dialog is shown first because getButton returns null until the dialog has created
        // its buttons.
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(color)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(color)
        return dialog
    }

    companion object {
        const val TIME = "time"
        const val COLOR = "color"

        fun newInstance(viewTime: String, color: Int): TimePickerFragment {
            val fragment = TimePickerFragment()
            val args = Bundle()
            args.putString(TIME, viewTime)
            args.putInt(COLOR, color)
            fragment.arguments = args
            return fragment
        }
    }
}
