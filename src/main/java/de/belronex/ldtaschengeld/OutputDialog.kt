/*
 * Offers three output formats in a modal dialog, labelled with the first three entries of the
 * semicolon-separated report_list string. Arguments must supply KEY_TEXT, TITLE and MODE. A tap
 * calls the host LdActivity's callbackList with the mode and the label's index in the KEY_TEXT
 * array, then closes the dialog.
 */
package de.belronex.ldtaschengeld

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

class OutputDialog: DialogFragment() {
    private var sarr: Array<String>? = null
    private var title: String? = ""
    private var mode = 0

    override fun onCreateDialog( savedInstanceState: Bundle?): Dialog {
        sarr = requireArguments().getStringArray(KEY_TEXT)
        title = requireArguments().getString(TITLE)
        mode = requireArguments().getInt(MODE)

        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.layout_output_dialog, null)

        val sreportList = requireActivity().getString(R.string.report_list)
        // report_list needs at least three entries, or the indexing below throws.
        val llist: List<String> = sreportList.split(";")

        val tvtitle = view.findViewById<TextView>(R.id.textTitle)
        val btn_html = view.findViewById<Button>(R.id.btn_html)
        val btn_pdf = view.findViewById<Button>(R.id.btn_pdf)
        val btn_csv = view.findViewById<Button>(R.id.btn_csv)

        tvtitle.text = title
        setValue(btn_html, llist[0])
        setValue(btn_pdf, llist[1])
        setValue(btn_csv, llist[2])

        val alertDialog = AlertDialog.Builder(activity)
        alertDialog.setView(view)
            .setCancelable(false)
            .setNegativeButton(
                requireActivity().resources.getString(R.string.dialog_button_negative),
                { dialog, _ -> dialog.dismiss() })
        val dialog = alertDialog.create()
        // The dialog is shown first because getButton returns the negative button only after show.
        dialog.show()

        val button_negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        button_negative.setBackgroundColor(Color.TRANSPARENT)
        // Throws if the host activity is not an LdActivity.
        val color = (activity as LdActivity?)!!.colorAccent2
        button_negative.setTextColor(color)

        return dialog
    }

    private fun setValue(tv: Button, key: String) {
        tv.text = key
        // color value from activity
        if (activity is LdActivity) {
            tv.setBackgroundColor((activity as LdActivity).colorAccent2)
        }
        // The index comes from matching the button label against the KEY_TEXT array; with no match
        // it falls back to 0.
        tv.setOnClickListener {
            (activity as LdActivity).callbackList(
                mode,
                getIndex((it as Button).text.toString())
            )
            super.dismiss()
        }
    }

    /**
     * Returns the first position holding an equal string.
     */
    private fun getIndex(`val`: String): Int {
        for (n in sarr!!.indices) {
            if (`val` == (sarr!![n])) return n
        }
        return 0
    }

    companion object {
        const val KEY_TEXT = "key_text"
        const val TITLE = "title"
        const val MODE = "mode"
    }
}
