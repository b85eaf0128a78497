/*
 * A non-cancelable, one-button alert shown as a DialogFragment. newInstance packs title, message,
 * button color and a callback flag into the arguments bundle and onCreateDialog reads them back,
 * so the values survive fragment recreation. When the flag is set and the host context implements
 * ICallbackMessage, pressing the button calls it before the dialog closes.
 */
package de.selvevel.ldsoftlib

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Button

import androidx.fragment.app.DialogFragment

class MessageDialog : DialogFragment() {

    private var title: String = ""
    private var msg: String = ""

    private var color = 0

    private var withCallback = false

    private var listener: ICallbackMessage? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        this.title = arguments?.getString(TITLE) ?: ""
        this.msg = arguments?.getString(MSG) ?: ""
        this.color = arguments?.getInt(COLOR) ?: 0
        this.withCallback = arguments?.getBoolean(WITH_CALLBACK) ?: false

        // The listener comes from the context each time the dialog is built rather than from the
        // arguments; without it the button only closes the dialog.
        if (context is ICallbackMessage) {
            this.listener = context as ICallbackMessage
        }

        val b = AlertDialog.Builder(activity)
        b.setTitle(this.title).setMessage(this.msg).setCancelable(false).setPositiveButton(getString(R.string.dialog_msg_ok)) { di: DialogInterface, _ ->
            if (withCallback) {
                listener?.callbackMessage()
            }
            di.cancel()
        }

        val alert = b.create()

        // The buttons exist only once the dialog is shown, so show must come before getButton to
        // recolor the positive button.
        alert.show()

        // Zero, which is also the default when the key is missing, keeps the theme's button color.
        if (color != 0) {
            val positiveButton: Button? = alert.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton?.setTextColor(color)
        }

        return alert
    }

    companion object {

        const val COLOR = "color"
        const val MSG = "msg"
        const val TITLE = "title"

        const val DIALOG_TYPE = "alertDialog"
        const val DIALOG_MSG = "msg_dialog"
        const val DIALOG_TITLE = "title_dialog"

        const val WITH_CALLBACK = "withCallback"

        fun newInstance(title: String, msg: String, color: Int, withCallback: Boolean = false): MessageDialog {

            val fragment = MessageDialog()
            val args = Bundle()
            args.putString(TITLE, title)
            args.putString(MSG, msg)
            args.putInt(COLOR, color)
            args.putBoolean(WITH_CALLBACK, withCallback)
            fragment.arguments = args
            return fragment
        }
    }
}
