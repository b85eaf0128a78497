/*
 * Drives the real screens through Robolectric to check the settings screen, the info dialogs, the
 * text and SQL exports, and the features held back in the free build. settings() follows the main
 * screen's request for SettingActivity through the usual lifecycle: the main screen is stopped,
 * settings are built from the same intent, the test's changes are applied, back is pressed, and
 * the result is handed back before the main screen resumes. export() starts an export from the
 * drawer and answers the document request with a URI for the given name, so later checks read the
 * file written there. The AppScreens helpers find rows, dialog texts and documents.
 */
package de.belronex.ldtaschengeld

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import de.belronex.ldtaschengeld.AppScreens.addBooking
import de.belronex.ldtaschengeld.AppScreens.bookingRows
import de.belronex.ldtaschengeld.AppScreens.dialogTexts
import de.belronex.ldtaschengeld.AppScreens.document
import de.belronex.ldtaschengeld.AppScreens.documentUri
import de.belronex.ldtaschengeld.AppScreens.idle
import de.belronex.ldtaschengeld.AppScreens.nav
import de.belronex.ldtaschengeld.AppScreens.registerDocuments
import de.belronex.ldtaschengeld.AppScreens.startApp
import de.belronex.ldtaschengeld.AppScreens.texts
import de.selvevel.ldsoftlib.StringUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.NumberFormat

@RunWith(RobolectricTestRunner::class)
class SettingsExportTest {
    /**
     * The controller is kept so that settings() can stop, restart and resume this same main
     * screen.
     */
    private val controller = startApp()
    private val main = controller.get()
    /**
     * Bookings added through the screen carry today's date, so expected export lines are built
     * from it.
     */
    private val today = StringUtil.getCurrentDbDateString()

    /** Opens the settings the main screen asked for, lets [change] work on them, then goes back. */
    private fun settings(change: (SettingActivity) -> Unit) {
        // Takes the request the main screen made with startActivityForResult; a call that starts
        // nothing fails here.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(SettingActivity::class.java.name, request.intent.component!!.className)
        // The main screen is paused and stopped as it would be when covered by the settings
        // screen.
        controller.pause().stop()
        val screen = Robolectric.buildActivity(SettingActivity::class.java, request.intent).setup()
        change(screen.get())
        // Pressing back must finish the settings screen and set its result.
        screen.get().onBackPressed()
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
        // The result is delivered after the restart and before the resume, the order in which
        // Android calls onActivityResult.
        controller.restart()
        shadowOf(main).receiveResult(request.intent, shadowOf(screen.get()).resultCode, shadowOf(screen.get()).resultIntent)
        controller.resume()
        // Runs what the main looper still has queued, such as list refreshes triggered by the
        // result.
        idle()
    }

    private fun switch(screen: SettingActivity, id: Int) = screen.findViewById<SwitchCompat>(id)

    @Test
    fun settingsStoreEachSwitchAtOnceAndTheMainScreenFollowsOnReturn() {
        addBooking(main, "Taschengeld", "12,50", true)
        addBooking(main, "Eis", "3", false)
        shadowOf(main).clickMenuItem(R.id.action_settings)
        settings { screen ->
            assertFalse(switch(screen, R.id.switch_choose).isEnabled)
            assertEquals(View.VISIBLE, screen.findViewById<TextView>(R.id.pro_version).visibility)
            for (id in listOf(R.id.switch_sort, R.id.switch_euro, R.id.switch_showplus2, R.id.switch_years, R.id.scrollable_tabs)) {
                switch(screen, id).performClick()
            }
            // Each click is stored at once, so the preferences already hold the new values while
            // the settings screen is still open.
            assertFalse(screen.isPref(Settings.S_SORT_ASC, true))
            assertTrue(listOf(Settings.S_EURO, Settings.S_SHOW_PLUS2, Settings.S_YEAR, Settings.S_SCROLL).all { screen.isPref(it, false) })
        }

        val currency = NumberFormat.getCurrencyInstance()
        // With the euro switch the amount appears in currency format, and with the flipped sort
        // the booking entered first now sits at the top.
        assertEquals(listOf("Taschengeld", currency.format(12.5)), texts(bookingRows(main)[0], R.id.row_produkt, R.id.row_cent))
        assertEquals(FloatingActionButton.SIZE_MINI, main.findViewById<FloatingActionButton>(R.id.fab).size)
        // Tab 3 is the category-per-year list.
        main.tabLayout.getTabAt(3)!!.select()
        idle()
        val yearList = main.getMyCatFragmentYear().listView
        // Adapter rows 2 and 3 show the current year, because both bookings were made today.
        assertEquals(listOf(today.substring(0, 4), today.substring(0, 4)),
            (2..3).map { texts(yearList.adapter.getView(it, null, yearList), R.id.list_year)[0] })

        // A second start reads the stored preferences: scrollable tabs and tab 3 labelled with the
        // year text.
        val restarted = startApp().get()
        val tabs = restarted.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(TabLayout.MODE_SCROLLABLE, tabs.tabMode)
        assertEquals(restarted.getString(R.string.app_list_cat_year), tabs.getTabAt(3)!!.text)
    }

    @Test
    fun drawerOpensSettingsWhoseNewsButtonShowsTheBuildLine() {
        // The drawer item opens the same settings screen as the menu item.
        nav(main, R.id.nav_settings)
        settings { screen ->
            screen.findViewById<View>(R.id.show_news).performClick()
            idle()
            val news = dialogTexts()
            // The news dialog must contain both its message and the build revision.
            assertTrue(news, news.contains(screen.getString(R.string.show_news_msg)) && news.contains(Revision().revision))
        }
    }

    @Test
    fun infoMenuAndDrawerShowTheInfoTexts() {
        shadowOf(main).clickMenuItem(R.id.action_info)
        idle()
        assertTrue(dialogTexts().contains(main.getString(R.string.msg_text_info)))
        // The Pro info item and the info item each replace the dialog with their own text.
        nav(main, R.id.nav_info_pro)
        assertTrue(dialogTexts().contains(main.getString(R.string.show_info_pro_text)))
        nav(main, R.id.nav_info)
        assertTrue(dialogTexts().contains(main.getString(R.string.msg_text_info)))
    }

    /** Starts an export from the drawer and answers the document request as the system does. */
    private fun export(navId: Int, name: String, resultCode: Int = Activity.RESULT_OK) {
        // Done before the drawer click, so the document URIs answered below can be opened.
        registerDocuments()
        nav(main, navId)
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        // The request's title extra is the file name the app suggests.
        assertEquals(name, request.intent.getStringExtra(Intent.EXTRA_TITLE))
        shadowOf(main).receiveResult(request.intent, resultCode, Intent().setData(documentUri(name)))
        idle()
    }

    @Test
    fun exportAsTextWritesEveryBookingAsOneLineAndNamesTheFile() {
        addBooking(main, "Taschengeld", "12,50", true)
        addBooking(main, "Eis", "3", false)
        export(R.id.nav_export, "export.txt")
        // One line per booking: id, date, text, type, cent. 12,50 becomes 1250, 3 becomes 300, and
        // the income booking has type 0.
        assertEquals("1 | $today | Taschengeld | 0 | 1250\n2 | $today | Eis | 1 | 300\n", document("export.txt").readText())
        val saved = dialogTexts()
        assertTrue(saved, saved.contains(main.getString(R.string.msg_saved)) && saved.contains("export.txt"))
    }

    @Test
    fun exportAsSqlWritesInsertsForBothTablesWithSingleQuotesDoubled() {
        // The apostrophe checks that single quotes are doubled in the SQL export.
        addBooking(main, "O'Neil", "3", false)
        export(R.id.nav_sql_export, "export.sql")
        assertEquals(
            "INSERT INTO auswahl (id, datum, name) VALUES  (1,'$today','Ich');\n" +
                "INSERT INTO ein_ausgaben_liste (id, pid, datum, produkt, menge, cent, typ) VALUES  (1,1,'$today','O''Neil',0,300,1);\n",
            document("export.sql").readText())
        assertTrue(dialogTexts().contains("export.sql"))
    }

    @Test
    fun documentPickerLeftWithCancelWritesNothing() {
        addBooking(main, "Eis", "3", false)
        // The newest dialog is remembered, so the test can show that cancelling opens no new one.
        val before = AppScreens.latestDialog()
        export(R.id.nav_export, "export.txt", Activity.RESULT_CANCELED)
        assertFalse(document("export.txt").exists())
        // Cancelling writes no file and shows no saved message.
        assertTrue(before === AppScreens.latestDialog())
    }

    @Test
    fun proOnlyPartsStayHeldBackInTheFreeBuild() {
        // Activities queued by earlier steps are cleared, so the null checks below see only what
        // the drawer items start.
        shadowOf(main).clearNextStartedActivities()
        assertFalse(main.isProVersion)
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        // The Pro items are hidden, and so are the print menu entry and the choose layout.
        for (id in listOf(R.id.nav_data, R.id.nav_import, R.id.nav_sql_import, R.id.nav_graphic)) {
            assertFalse(menu.findItem(id).isVisible)
        }
        assertFalse(main.menuPrint!!.isVisible)
        assertEquals(View.GONE, main.chooseLayout!!.visibility)

        // Each Pro item, even when reached directly, answers with a dialog text and starts no
        // screen.
        val answers = mapOf(
            R.id.nav_report_data to R.string.report_msg_pro,
            R.id.nav_data to R.string.show_info_pro_text,
            R.id.nav_import to R.string.no_pro_version,
            R.id.nav_sql_import to R.string.no_pro_version)
        for ((id, text) in answers) {
            nav(main, id)
            assertTrue(dialogTexts().contains(main.getString(text)))
            assertNull(shadowOf(main).nextStartedActivity)
        }
    }
}
