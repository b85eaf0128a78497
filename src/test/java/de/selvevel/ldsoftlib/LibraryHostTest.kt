/*
 * Tests the ldsoftlib helpers by running them on TestHost, an activity built and set up here whose
 * answers list records each callback it receives. Covered are the output dialog, the SQL import
 * into a database file with empty tables, HTML files shared through the file provider, CSV and
 * plain-file documents written or read when the document request returns, address text from
 * Geocoder, and the yes/no, date, time and wait dialogs. Document requests are answered with URIs
 * from documentUri once registerDocuments has run. Callbacks arrive on the main looper, so most
 * steps call idle() before checking answers.
 */
package de.selvevel.ldsoftlib

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.widget.Button
import android.widget.TextView
import de.belronex.ldtaschengeld.AppScreens
import de.belronex.ldtaschengeld.AppScreens.addBooking
import de.belronex.ldtaschengeld.AppScreens.allViews
import de.belronex.ldtaschengeld.AppScreens.answer
import de.belronex.ldtaschengeld.AppScreens.dialogTexts
import de.belronex.ldtaschengeld.AppScreens.document
import de.belronex.ldtaschengeld.AppScreens.documentUri
import de.belronex.ldtaschengeld.AppScreens.idle
import de.belronex.ldtaschengeld.AppScreens.latestDialog
import de.belronex.ldtaschengeld.AppScreens.registerDocuments
import de.belronex.ldtaschengeld.AppScreens.startApp
import de.belronex.ldtaschengeld.DatabaseSaveRestore
import de.belronex.ldtaschengeld.DbHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LibraryHostTest {
    private val app = RuntimeEnvironment.getApplication()
    private val hostController = Robolectric.buildActivity(TestHost::class.java).setup()
    /**
     * The main looper is drained once so the host has finished starting before a test uses it.
     */
    private val host = hostController.get().also { idle() }

    @Test
    fun outputDialogHandsModeAndTappedIndexToTheHost() {
        // Three mode labels, title "Bericht" and id 7. Tapping CSV, the third mode, must reach the
        // host as "list 7 2".
        OutputDialog.newInstance(arrayOf("HTML", "PDF", "CSV"), "Bericht", 7).show(host.supportFragmentManager, "out")
        idle()
        assertTrue(dialogTexts().contains("Bericht"))
        // The CSV button text is 18sp, converted to pixels with the display's scaledDensity.
        assertEquals(18 * app.resources.displayMetrics.scaledDensity, latestDialog().findViewById<Button>(R.id.btn_csv).textSize)
        latestDialog().findViewById<Button>(R.id.btn_csv).performClick()
        idle()
        assertEquals(listOf("list 7 2"), host.answers)
    }

    /** A database file with the app's tables and nothing in them. */
    private fun emptyDatabase(): java.io.File {
        // A fresh file in the app's database folder, holding only the two tables created from the
        // app's own create statements.
        val file = app.getDatabasePath("import.db")
        file.parentFile!!.mkdirs()
        val db = SQLiteDatabase.openOrCreateDatabase(file, null)
        db.execSQL(DbHelper.SQL_CREATE)
        db.execSQL(DbHelper.SQL_CREATE_HEAD)
        db.close()
        return file
    }

    private fun rows(file: java.io.File, sql: String): List<String> {
        val db = SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY)
        val c = db.rawQuery(sql, null)
        val out = ArrayList<String>()
        // Each row becomes its column texts joined with "|".
        while (c.moveToNext()) out.add((0 until c.columnCount).joinToString("|") { c.getString(it) })
        c.close()
        db.close()
        return out
    }

    @Test
    fun sqlImportBringsTheAppsExportBackAndListsBrokenStatements() {
        val main = startApp().get()
        addBooking(main, "Taschengeld", "12,50", true)
        addBooking(main, "O'Neil", "3", false)
        // The app's own SQL export plus one extra statement that the import is expected to reject.
        document("export.sql").writeText(DatabaseSaveRestore(main).saveAllAsString().joinToString("") + "INSERT INTO ein_ausgaben_liste (id, pid) VALUES (9,1);\n")
        registerDocuments()
        val file = emptyDatabase()
        // The host imports into the empty database rather than the app's own.
        host.setAppData(SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE), "Taschengeld")

        host.readDbFile(documentUri("export.sql"))
        idle()
        val today = main.datasource.getAllItems()[0].datum
        // Both bookings arrive with their ids and values, and O'Neil comes back with a single
        // apostrophe.
        assertEquals(listOf("1|1|$today|Taschengeld|0|1250|0", "2|1|$today|O'Neil|0|300|1"), rows(file, "SELECT * FROM ein_ausgaben_liste"))
        // The rejected statement is kept in errImportStr in the form the import rebuilds, with the
        // spacing shown.
        assertEquals(listOf("INSERT INTO ein_ausgaben_liste  (id, pid) VALUES  (9,1);\n"), LdMainActivity.errImportStr)

        // After the import the host opens InfoInsertSQL with the rejected statements.
        val info = shadowOf(host).nextStartedActivity
        assertEquals(InfoInsertSQL::class.java.name, info.component!!.className)
        val screen = Robolectric.buildActivity(InfoInsertSQL::class.java, info).setup().get()
        val shown = allViews(screen.window.decorView).filterIsInstance<TextView>().joinToString("\n") { it.text }
        // The info screen shows its title, the rejected values and a count line ending in 2.
        assertTrue(shown, shown.contains(app.getString(R.string.msg_import_title)) && shown.contains("(9,1)") &&
            shown.contains(app.getString(R.string.msg_import_info1) + "  2\n"))
        // The screen's only button closes it.
        allViews(screen.window.decorView).filterIsInstance<Button>().single().performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun htmlFileGoesToTheExternalCacheAndToABrowserThroughTheFileProvider() {
        // The lines are joined without separators, and the file lands in the external cache.
        val path = host.writeHtmlFile("Taschengeld", "bericht.html", arrayListOf("<html>", "</html>"), "de.belronex.ldtaschengeld")
        assertEquals("<html></html>", java.io.File(path).readText())
        assertTrue(path.startsWith(app.externalCacheDir!!.path))
        val chooser = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The view intent inside the chooser carries a content URI from the authority
        // "<package>.fileprovider" under the cache path, and reading it returns the same file.
        assertEquals("content://de.belronex.ldtaschengeld.fileprovider/cache/bericht.html", view.data.toString())
        assertEquals("<html></html>", app.contentResolver.openInputStream(view.data!!)!!.bufferedReader().use { it.readText() })
    }

    @Test
    fun csvShowAsksForTheDocumentAndWritesItWhenItComesBack() {
        registerDocuments()
        // Cells end with ";" and rows with a newline; the "~" before 10 is not written.
        host.startCSVShow("Taschengeld", "liste.csv", arrayListOf(arrayListOf("Monat", "Ein"), arrayListOf("2025-01", "~10")))
        val request = shadowOf(host).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        assertEquals("application/csv", request.intent.type)
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(documentUri("liste.csv")))
        idle()
        assertEquals("Monat;Ein;\n2025-01;10;\n", document("liste.csv").readText())
        assertTrue(dialogTexts().contains("liste.csv"))

        // Writing a shorter list to the same document must replace the old content completely.
        host.startCSVShow("Taschengeld", "liste.csv", arrayListOf(arrayListOf("Ein")))
        val again = shadowOf(host).nextStartedActivityForResult
        shadowOf(host).receiveResult(again.intent, Activity.RESULT_OK, Intent().setData(documentUri("liste.csv")))
        idle()
        assertEquals("Ein;\n", document("liste.csv").readText())
        // "%2F" is an encoded slash, so this URI names a file in a missing folder. Writing fails
        // and an error dialog replaces the saved message.
        shadowOf(host).receiveResult(again.intent, Activity.RESULT_OK, Intent().setData(documentUri("fehlt%2Fliste.csv")))
        idle()
        val failed = dialogTexts()
        assertTrue(failed, failed.contains(app.getString(R.string.error_title)) && !failed.contains(app.getString(R.string.msg_saved)))
    }

    @Test
    fun fileUtilAsksForDocumentsAndWritesOrReadsThemWhenTheyComeBack() {
        registerDocuments()
        // Each helper starts one request, read right after it. newFile asks to create the
        // document, while saveFile and openFile ask to open one.
        val requests = listOf<() -> Unit>({ FileUtil.newFile(host, "neu.txt") }, { FileUtil.saveFile(host, "alt.txt") }, { FileUtil.openFile(host) })
            .map { ask -> ask(); shadowOf(host).nextStartedActivityForResult }
        assertEquals(listOf(Intent.ACTION_CREATE_DOCUMENT, Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_OPEN_DOCUMENT), requests.map { it.intent.action })
        assertEquals("neu.txt", requests[0].intent.getStringExtra(Intent.EXTRA_TITLE))

        val written = Intent().setData(documentUri("neu.txt"))
        // Writing returns an empty string and joins the list with ", ".
        assertEquals("", FileUtil.handleActivityResult(host, requests[0].requestCode, Activity.RESULT_OK, written, arrayListOf("a", "b")))
        assertEquals("a, b", document("neu.txt").readText())
        FileUtil.handleActivityResult(host, requests[1].requestCode, Activity.RESULT_OK, written, arrayListOf("c"))
        assertEquals("c", document("neu.txt").readText())
        // Reading returns the content with a newline after each line; a cancelled request returns
        // an empty string.
        assertEquals("c\n", FileUtil.handleActivityResult(host, requests[2].requestCode, Activity.RESULT_OK, written, arrayListOf()))
        assertEquals("", FileUtil.handleActivityResult(host, requests[2].requestCode, Activity.RESULT_CANCELED, written, arrayListOf()))
    }

    /** Android's Geocoder as the host has it, with two known places. */
    @Implements(Geocoder::class)
    class KnownPlaces {
        /**
         * Latitudes above 52 give a Berlin address with two address lines; others give only
         * district and postal code. The result is cut to maxResults.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
            val address = Address(Locale.GERMANY)
            if (latitude > 52) {
                address.locality = "Berlin"
                address.setAddressLine(0, "Unter den Linden 1")
                address.setAddressLine(1, "10117 Berlin")
            } else {
                address.subAdminArea = "Landkreis Harz"
                address.postalCode = "38855"
            }
            return listOf(address).take(maxResults)
        }
    }

    @Test
    @Config(shadows = [KnownPlaces::class])
    fun gpsAddressGivesTheGeocodersAddressLines() {
        fun at(latitude: Double) = Location("gps").also { it.latitude = latitude; it.longitude = 13.4 }
        // Address lines are joined with newlines. Without lines, district and postal code are
        // joined with two spaces.
        assertEquals("Unter den Linden 1\n10117 Berlin", host.getGpsAddress(host, at(52.5)))
        assertEquals("Landkreis Harz  38855", host.getGpsAddress(host, at(51.8)))
    }

    @Test
    fun dialogHelpersHandTheAnswersBackToTheHost() {
        host.message("Titel", "Text")
        idle()
        assertTrue(dialogTexts().contains("Text"))

        // Id 5 and the positive button must reach the host as "yesNo 5 true".
        host.startYesNoDialog(5, "Frage", "Wirklich?")
        idle()
        answer(latestDialog(), DialogInterface.BUTTON_POSITIVE)

        // The picker starts from the field's date; DatePicker months count from 0, so March is 2
        // and updateDate(2024, 4, 9) means 9 May.
        val dateField = TextView(host).also { it.text = StringUtil.getViewDateString("2024-03-03") }
        host.startDatePickerFragment(dateField, 11)
        idle()
        val datePicker = latestDialog() as DatePickerDialog
        assertEquals(listOf(2024, 2, 3), listOf(datePicker.datePicker.year, datePicker.datePicker.month, datePicker.datePicker.dayOfMonth))
        datePicker.updateDate(2024, 4, 9)
        answer(datePicker, DialogInterface.BUTTON_POSITIVE)

        // The time picker starts from 09:30 and is answered with 14:05.
        host.startTimePickerFragment(TextView(host).also { it.text = "09:30" }, 12)
        idle()
        val timePicker = latestDialog() as TimePickerDialog
        timePicker.updateTime(14, 5)
        answer(timePicker, DialogInterface.BUTTON_POSITIVE)

        LdMainActivity.WaitDialog(host, "Bitte warten", "...", 3).show(host.supportFragmentManager, "wait")
        idle()
        // The wait dialog reports "running 3" and later "after 3". Its work may finish on another
        // thread, so the looper is drained every 20 ms for at most 5 seconds.
        val deadline = System.currentTimeMillis() + 5000
        while (!host.answers.contains("after 3") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        // The answers arrive in the order the dialogs were answered, and the finished wait dialog
        // removes itself.
        assertEquals(listOf("yesNo 5 true", "date 11 ${StringUtil.getViewDateString("2024-05-09")}", "time 12 14:05", "running 3", "after 3"), host.answers)
        assertNull(host.supportFragmentManager.findFragmentByTag("wait"))

        LdMainActivity.WaitDialog(host, "Bitte warten", "...", 4).show(host.supportFragmentManager, "wait")
        // Recreating the host while a wait dialog is open must leave no "wait" fragment in the
        // rebuilt activity.
        val rebuilt = hostController.recreate().get()
        idle()
        assertNull(rebuilt.supportFragmentManager.findFragmentByTag("wait"))
    }
}
