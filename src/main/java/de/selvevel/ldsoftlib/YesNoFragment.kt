/*
 * Shows a yes/no confirmation dialog. newInstance puts the title, message, button color and a
 * caller-chosen return value into the fragment arguments. onCreateDialog reads them back and
 * builds an AlertDialog with Yes and No labels taken from string resources. Each button reports
 * its answer to the hosting context, together with the return value, when the host implements
 * ICallbackYesNoDialog, and then dismisses the dialog. Because the return value comes back with
 * every answer, one host can run several of these dialogs and tell the answers apart.
 */
package de.selvevel.ldsoftlib

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

@Suppress("DEPRECATION")
class YesNoFragment : DialogFragment() {
    companion object {
        const val RET_VALUE = "ret"
        const val TITLE = "title"
        const val MSG = "msg"
        const val COLOR = "color"

        fun newInstance(
            retValue: Int, title: String, msg: String, color: Int
        ): YesNoFragment {
            val fragment = YesNoFragment()
            val args = Bundle()
            args.putInt(RET_VALUE, retValue)
            args.putString(TITLE, title)
            args.putString(MSG, msg)
            args.putInt(COLOR, color)
            fragment.arguments = args
            return fragment
        }
    }

    private var listener: ICallbackYesNoDialog? = null
    /**
     * Passed back unchanged in every callback, so the host knows which question was answered. It
     * is 0 when no argument is set.
     */
    private var retValue = 0
    private var title = ""
    private var msg = ""
    private var color = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        retValue = arguments?.getInt(RET_VALUE) ?: 0
        title = arguments?.getString(TITLE) ?: ""
        msg = arguments?.getString(MSG) ?: ""
        color = arguments?.getInt(COLOR) ?: 0

        // A host that does not implement the interface gets no callback, but both buttons still
        // close the dialog.
        if (context is ICallbackYesNoDialog) {
            listener = context as ICallbackYesNoDialog
        }

        val builder = AlertDialog.Builder(requireActivity())
        builder.setMessage(msg).setTitle(title).setPositiveButton(getString(R.string.dialog_button_yes))
            { dialog, _ ->
                listener?.callbackYesNoDialog(retValue, true)
                dialog.dismiss()
            }.setNegativeButton(getString(R.string.dialog_button_no)) { dialog, _ ->
                listener?.callbackYesNoDialog(retValue, false)
                dialog.dismiss()
            }
        val dialog: AlertDialog = builder.create()
        // Shown before tinting, because getButton gives null until the buttons exist. After that
        // the color applies to both Yes and No.
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(color)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(color)
        return dialog
    }
}
