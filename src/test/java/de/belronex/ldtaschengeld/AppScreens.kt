/*
 * Test helpers that work the app's screens under Robolectric as a user would: they start the main
 * activity, open and fill the edit screen, pick dates, read list rows and dialog texts, and answer
 * dialogs. A step that posts work to the main thread ends with idle, so what it caused has run
 * before the test checks it. The edit screen is built from the intent the main screen recorded,
 * and its result goes back through returnTo. A stub content provider maps content URIs to files in
 * the cache folder.
 */
package de.belronex.ldtaschengeld

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Drives the app's screens the way a person does, for the tests. */
object AppScreens {
    /**
     * Runs every task queued on the main looper, such as posted dialogs and result handling.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun startApp(): ActivityController<TaschengeldActivity> {
        val app = RuntimeEnvironment.getApplication()
        // Uses the manifest's launcher intent, so the app starts as it would from the home screen;
        // the call fails when no launcher is declared.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controller = Robolectric.buildActivity(TaschengeldActivity::class.java, launch).setup()
        idle()
        return controller
    }

    /** Opens the edit screen that the main screen asked for. */
    fun openedEdit(main: TaschengeldActivity): Pair<Intent, TaschengeldEdit> {
        // Takes the request the main screen recorded and builds the edit activity from its intent,
        // so the activity sees the same extras. The intent is also returned so that returnTo can
        // match the result to this request.
        val started = shadowOf(main).nextStartedActivityForResult
        return started.intent to Robolectric.buildActivity(TaschengeldEdit::class.java, started.intent).setup().get()
    }

    /** Hands the closed edit screen's result back to the main screen. */
    fun returnTo(main: TaschengeldActivity, request: Intent, edit: Activity) {
        // Passes back the result code and data that the edit screen set, as the system would.
        shadowOf(main).receiveResult(request, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        idle()
    }

    /** FAB, text, amount, in or out, an optional date picked in the date picker, then Save. */
    fun addBooking(main: TaschengeldActivity, text: String, amount: String, income: Boolean, year: Int = 0, month: Int = 0, day: Int = 0) {
        main.findViewById<FloatingActionButton>(R.id.fab).performClick()
        val (request, edit) = openedEdit(main)
        // A year of 0, the default, skips the picker and keeps the date the edit screen proposes.
        if (year > 0) pickDate(edit, year, month, day)
        edit.findViewById<EditText>(R.id.dlgText).setText(text)
        edit.findViewById<EditText>(R.id.dlgBetrag).setText(amount)
        edit.findViewById<RadioGroup>(R.id.radioGroup).check(if (income) R.id.radioButton_E else R.id.radioButton_A)
        shadowOf(edit).clickMenuItem(R.id.action_save)
        returnTo(main, request, edit)
    }

    /** month is 1-based here. */
    fun pickDate(edit: TaschengeldEdit, year: Int, month: Int, day: Int) {
        edit.findViewById<Button>(R.id.dlgDatum).performClick()
        idle()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog counts months from 0, so month 12 becomes 11.
        picker.updateDate(year, month - 1, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** The booking rows of the list as the adapter binds them (the header left out). */
    fun bookingRows(main: TaschengeldActivity): List<View> {
        val list = main.getMyTaschengeldFragment().listView
        // Position 0 is the header. Each row is a fresh view from getView with no view to reuse,
        // bound as the list would bind it.
        return (1 until list.adapter.count).map { list.adapter.getView(it, null, list) }
    }

    fun texts(row: View, vararg ids: Int): List<String> = ids.map { row.findViewById<TextView>(it).text.toString() }

    /** Every text of the latest dialog's window, title, message and buttons. */
    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Walks the window's whole view tree and keeps the non-blank TextViews, buttons included. They
     * are joined with " | " so that tests can use contains checks.
     */
    fun dialogTexts(dialog: Dialog = latestDialog()): String =
        allViews(dialog.window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }.joinToString(" | ")

    fun answer(dialog: Dialog, which: Int) {
        // Accepts both AppCompat and platform alert dialogs; any other kind of dialog fails the
        // cast.
        val button = if (dialog is androidx.appcompat.app.AlertDialog) dialog.getButton(which) else (dialog as android.app.AlertDialog).getButton(which)
        button.performClick()
        idle()
    }

    /**
     * Goes depth first, putting each parent before its children, and collects everything into the
     * one list.
     */
    fun allViews(view: View, out: MutableList<View> = mutableListOf()): List<View> {
        out.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) allViews(view.getChildAt(i), out)
        return out
    }

    fun nav(main: TaschengeldActivity, id: Int) {
        val menu = main.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view).menu
        // Calls the drawer's handler with the menu item instead of tapping the item.
        main.onNavigationItemSelected(menu.findItem(id))
        idle()
    }

    /**
     * The system's side of ACTION_CREATE_DOCUMENT and ACTION_OPEN_DOCUMENT: content://docs/NAME is
     * the file NAME in the app's cache folder, with its display name.
     */
    class DocumentsProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns one row whose display name is the URI's last segment, which is the document's
         * name.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
            val cursor = MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME))
            cursor.addRow(arrayOf(uri.lastPathSegment))
            return cursor
        }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            // Opens the cache file of that name with the parsed mode string: "w" opens it for
            // writing and "r" for reading.
            return ParcelFileDescriptor.open(document(uri.lastPathSegment!!), ParcelFileDescriptor.parseMode(mode))
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Registers the provider under the authority docs, which documentUri uses; it must be set up
     * before the app resolves such a URI.
     */
    fun registerDocuments() = Robolectric.setupContentProvider(DocumentsProvider::class.java, "docs")

    fun document(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, name)

    fun documentUri(name: String): Uri = Uri.parse("content://docs/$name")
}
