/*
 * Shows a dialog with three buttons and reports which one was pressed back to the hosting
 * activity. newInstance packs the labels, title and mode into the fragment arguments, and
 * onCreateDialog reads them back, fills the buttons and builds an AlertDialog that cannot be
 * cancelled. A click finds the label's index in the array, calls the activity's callbackList(mode,
 * index) and then dismisses.
 */
package de.selvevel.ldsoftlib

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment

/**
 * Dialog
 * parm: mode for recognize callback, sarr text array, title
 */

class OutputDialog: DialogFragment() {

    /**
     * Set only from the arguments in onCreateDialog; the click handler reads it again to turn a
     * label back into its index.
     */
    private var sarr: Array<String>? = null
    private var title: String? = ""
    /**
     * Passed unchanged to the callback so the activity can tell which request the answer belongs
     * to.
     */
    private var mode = 0


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        sarr = requireArguments().getStringArray(KEY_TEXT)
        title = requireArguments().getString(TITLE)
        mode = requireArguments().getInt(MODE)

        val layoutInflater = requireActivity().layoutInflater
        val view =
            layoutInflater.inflate(R.layout.output_dialog, null)
        val btnHtml = view.findViewById<Button>(R.id.btn_html)
        val btnPdf = view.findViewById<Button>(R.id.btn_pdf)
        val btnCsv= view.findViewById<Button>(R.id.btn_csv)
        val textView = view.findViewById<TextView>(R.id.textTitle)

        textView.text = this.title;
        // The array needs at least three entries; with fewer, these index reads throw.
        setValue(btnHtml, sarr!![0])
        setValue(btnPdf, sarr!![1])
        setValue(btnCsv, sarr!![2])

        val adb =
            AlertDialog.Builder(activity as Context)
        adb.setView(view)
            .setCancelable(false)
            .setNegativeButton(requireActivity().resources.getString(R.string.cancel)) { dlg, _ -> dlg.dismiss() }

        val ad = adb.create()
        // The dialog is shown before styling because AlertDialog creates its negative button only
        // then; the ?. skips coloring if no button is returned.
        ad.show()
        val act = activity
        if (act is LdColor) {
            act.setButtonStyle(btnHtml)
            act.setButtonStyle(btnPdf)
            act.setButtonStyle(btnCsv)
            val btn = ad.getButton(DialogInterface.BUTTON_NEGATIVE)
            btn?.setTextColor(act.colorAccent)
        }
        return ad
    }

    private fun setValue(btn: Button, txt: String){
        btn.text = txt
        btn.setOnClickListener {
            val button = it as Button
            val label = button.text.toString()
            // The index comes from the label text, so if two labels are equal, both buttons report
            // the first one's index.
            val idx = getIndex(label)
            // The host activity must implement InterfaceCallbackInt; otherwise this cast throws
            // when a button is clicked.
            val callback = activity as InterfaceCallbackInt
            callback.callbackList(mode, idx)
            dismiss()
        }
    }

    private fun getIndex(stxt: String): Int{
        for (i in sarr!!.indices) {
            if (stxt == sarr!![i]) return i
        }
        // A label not found in the array reports index 0.
        return 0
    }

    companion object {
        const val KEY_TEXT = "key_text"
        const val MODE = "mode"
        const val TITLE = "title"
        const val THEME = "theme"

        /**
         *
         * @param sarr Array of String[3] for 3 Buttons
         * @param title as String
         * @param mode passed back to the callback
         * @return the dialog
         */
        fun newInstance(sarr: Array<String>, title: String, mode: Int): OutputDialog {
            val r = OutputDialog()
            val args = Bundle()
            args.putInt(MODE, mode)
            args.putString(TITLE, title)
            args.putStringArray(KEY_TEXT, sarr)
            r.arguments = args
            return r
        }
    }
}
