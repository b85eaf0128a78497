/*
 * End-to-end tests of bookings under Robolectric. Each test starts the app, enters bookings
 * through the real edit screen with the AppScreens helpers, and then checks both the database rows
 * and the texts and colours the lists show. stored reads the booking table straight from the
 * database in insertion order, while rows and tabRows read list rows as their adapters bind them.
 * Amounts are typed with a comma or a dot and are expected in whole cents in the table and with
 * two decimals on screen.
 */
package de.belronex.ldtaschengeld

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import de.belronex.ldtaschengeld.AppScreens.addBooking
import de.belronex.ldtaschengeld.AppScreens.answer
import de.belronex.ldtaschengeld.AppScreens.bookingRows
import de.belronex.ldtaschengeld.AppScreens.dialogTexts
import de.belronex.ldtaschengeld.AppScreens.idle
import de.belronex.ldtaschengeld.AppScreens.latestDialog
import de.belronex.ldtaschengeld.AppScreens.openedEdit
import de.belronex.ldtaschengeld.AppScreens.pickDate
import de.belronex.ldtaschengeld.AppScreens.returnTo
import de.belronex.ldtaschengeld.AppScreens.startApp
import de.belronex.ldtaschengeld.AppScreens.texts
import de.selvevel.ldsoftlib.StringUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BookingJobsTest {
    /**
     * These fields are made anew for each test method, so each test starts the app once; the tests
     * expect no bookings before their own.
     */
    private val controller = startApp()
    private val main = controller.get()

    /**
     * Reads the date, text, amount and running balance of each shown booking; the tests expect the
     * newest first.
     */
    private fun rows() = bookingRows(main).map { texts(it, R.id.row_datum, R.id.row_produkt, R.id.row_cent, R.id.row_sum) }

    private fun stored(screen: TaschengeldActivity = main): List<String> {
        // Lists rows in insertion order as "date text cents type". The tests expect type 0 for
        // income and 1 for expense, so "12,50" entered as income reads "… 1250 0".
        val c = screen.datasource.database.rawQuery("SELECT datum, produkt, cent, typ FROM ein_ausgaben_liste ORDER BY id", null)
        val out = ArrayList<String>()
        while (c.moveToNext()) out.add("${c.getString(0)} ${c.getString(1)} ${c.getInt(2)} ${c.getInt(3)}")
        c.close()
        return out
    }

    private fun tabRows(fragment: androidx.fragment.app.ListFragment, vararg ids: Int): List<List<String>> {
        val list = fragment.listView
        // Skips the header at position 0, as bookingRows does, but works for any of the tab lists.
        return (1 until list.adapter.count).map { texts(list.adapter.getView(it, null, list), *ids) }
    }

    /**
     * Today's date in database form; it is compared with stored rows and turned into screen form
     * where rows show it.
     */
    private val today = StringUtil.getCurrentDbDateString()

    @Test
    fun fabOpensEmptyEditAndSaveAddsBookingsWithRunningBalance() {
        // The first booking is entered by hand to check that a new one starts on today's date,
        // with empty fields and expense chosen.
        main.findViewById<FloatingActionButton>(R.id.fab).performClick()
        val (request, edit) = openedEdit(main)
        assertEquals(StringUtil.getViewDateString(today), edit.findViewById<Button>(R.id.dlgDatum).text.toString())
        assertEquals("", edit.findViewById<EditText>(R.id.dlgText).text.toString())
        assertEquals("", edit.findViewById<EditText>(R.id.dlgBetrag).text.toString())
        assertTrue(edit.findViewById<RadioButton>(R.id.radioButton_A).isChecked)
        edit.findViewById<EditText>(R.id.dlgText).setText("Taschengeld")
        edit.findViewById<EditText>(R.id.dlgBetrag).setText("12,50")
        edit.findViewById<RadioButton>(R.id.radioButton_E).isChecked = true
        shadowOf(edit).clickMenuItem(R.id.action_save)
        returnTo(main, request, edit)
        addBooking(main, "Eis", "3.5", false)
        addBooking(main, "Sticker", "", false)

        assertEquals(listOf("$today Taschengeld 1250 0", "$today Eis 350 1", "$today Sticker 0 1"), stored())
        // Rows show the newest first, with the balance after each booking: 12.50 in, then 12.50
        // less 3.50 leaves 9.00, and the empty amount, stored as 0, leaves 9.00 again.
        val day = StringUtil.getViewDateString(today, 3)
        assertEquals(listOf(
            listOf(day, "Sticker", "0.00", "9.00"),
            listOf(day, "Eis", "3.50", "9.00"),
            listOf(day, "Taschengeld", "12.50", "12.50")), rows())
    }

    @Test
    fun rowsShowFutureDatesAndNegativeBalanceInTheirColours() {
        addBooking(main, "Taschengeld", "5", true)
        main.findViewById<FloatingActionButton>(R.id.fab).performClick()
        val (request, edit) = openedEdit(main)
        // Plus moves the date one day on, so this booking lies in the future and is listed first.
        edit.findViewById<ImageButton>(R.id.btn_plus).performClick()
        edit.findViewById<EditText>(R.id.dlgText).setText("Kino")
        edit.findViewById<EditText>(R.id.dlgBetrag).setText("8")
        shadowOf(edit).clickMenuItem(R.id.action_save)
        returnTo(main, request, edit)

        // The future row's balance is 5 less 8, which is -3.00, shown in the expense colour. The
        // older row keeps the plain date colour and shows its positive balance in the income
        // colour.
        val (future, past) = bookingRows(main)
        assertEquals("Kino", texts(future, R.id.row_produkt)[0])
        assertEquals(main.textColorFuture, future.findViewById<TextView>(R.id.row_datum).currentTextColor)
        assertEquals(main.textColorAusgabe, future.findViewById<TextView>(R.id.row_sum).currentTextColor)
        assertEquals(main.textColor, past.findViewById<TextView>(R.id.row_datum).currentTextColor)
        assertEquals(main.textColorEinnahme, past.findViewById<TextView>(R.id.row_sum).currentTextColor)
        assertEquals("-3.00", texts(future, R.id.row_sum)[0])
    }

    @Test
    fun tapOnRowOpensItFilledInAndSaveChangesThatBooking() {
        addBooking(main, "Taschengeld", "10", true)
        addBooking(main, "Eis", "2", false)
        // Row 0 is the newest booking, Eis, and the edit screen shows its amount as "2.0". Saving
        // 4,20 keeps the booking's place in the table, stored as 420 cents, and the balance
        // becomes 10 less 4.20, which is 5.80.
        bookingRows(main)[0].performClick()
        val (request, edit) = openedEdit(main)
        assertEquals("Eis", edit.findViewById<EditText>(R.id.dlgText).text.toString())
        assertEquals("2.0", edit.findViewById<EditText>(R.id.dlgBetrag).text.toString())
        assertTrue(edit.findViewById<RadioButton>(R.id.radioButton_A).isChecked)
        edit.findViewById<EditText>(R.id.dlgText).setText("Eisbecher")
        edit.findViewById<EditText>(R.id.dlgBetrag).setText("4,20")
        shadowOf(edit).clickMenuItem(R.id.action_save)
        returnTo(main, request, edit)

        assertEquals(listOf("$today Taschengeld 1000 0", "$today Eisbecher 420 1"), stored())
        assertEquals(listOf("Eisbecher", "4.20", "5.80"), texts(bookingRows(main)[0], R.id.row_produkt, R.id.row_cent, R.id.row_sum))
    }

    @Test
    fun deleteOnEditScreenAsksAndOnlyYesRemovesTheBooking() {
        main.findViewById<FloatingActionButton>(R.id.fab).performClick()
        // A new booking has nothing to delete, so the delete item is hidden.
        assertFalse(openedEdit(main).second.menuItemDelete!!.isVisible)
        addBooking(main, "Eis", "2", false)

        // The first round answers No, and the booking must stay; the second answers Yes, and it
        // must be gone. The question is asked on the main screen once the edit screen has
        // returned.
        repeat(2) { attempt ->
            bookingRows(main)[0].performClick()
            val (request, edit) = openedEdit(main)
            assertTrue(edit.menuItemDelete!!.isVisible)
            shadowOf(edit).clickMenuItem(R.id.action_delete)
            returnTo(main, request, edit)
            val dialog = latestDialog()
            assertTrue(dialogTexts(dialog).contains(main.getString(R.string.dialog_delete_title2)))
            answer(dialog, if (attempt == 0) DialogInterface.BUTTON_NEGATIVE else DialogInterface.BUTTON_POSITIVE)
            assertEquals(if (attempt == 0) 1 else 0, stored().size)
        }
        assertEquals(0, bookingRows(main).size)
    }

    @Test
    fun deleteChosenOnEditScreenRemovesThatBookingAfterTheMainScreenWasRebuilt() {
        addBooking(main, "Eis", "2", false)
        addBooking(main, "Kino", "6", false)
        bookingRows(main)[0].performClick()
        val (_, edit) = openedEdit(main)
        shadowOf(edit).clickMenuItem(R.id.action_delete)
        // The main screen is recreated while the edit screen is open, so the result is delivered
        // to the new instance by request code. The booking chosen for deletion, Kino, must still
        // be found and removed after the Yes.
        val rebuilt = controller.recreate().get()
        idle()
        shadowOf(rebuilt).callOnActivityResult(rebuilt.INPUT_ACTIVITY_RESULT, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        idle()
        answer(latestDialog(), DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("$today Eis 200 1"), stored(rebuilt))
    }

    @Test
    fun homeOnEditScreenClosesItAndChangesNothing() {
        addBooking(main, "Eis", "2", false)
        bookingRows(main)[0].performClick()
        val (request, edit) = openedEdit(main)
        edit.findViewById<EditText>(R.id.dlgBetrag).setText("99")
        // Home closes the edit screen without saving, so the changed amount of 99 never reaches
        // the table.
        shadowOf(edit).clickMenuItem(android.R.id.home)
        assertTrue(edit.isFinishing)
        returnTo(main, request, edit)
        assertEquals(listOf("$today Eis 200 1"), stored())
    }

    @Test
    fun longClickSelectsAndDeletesTheSelectedBookings() {
        addBooking(main, "Taschengeld", "10", true)
        addBooking(main, "Eis", "2", false)
        addBooking(main, "Kino", "6", false)
        val fragment = main.getMyTaschengeldFragment()
        // Checkboxes stay hidden until a long click turns on selection mode.
        assertEquals(View.GONE, bookingRows(main)[0].findViewById<CheckBox>(R.id.row_checkbox).visibility)

        bookingRows(main)[0].performLongClick()
        idle()
        assertTrue(main.isDeleteOn)
        assertEquals(View.VISIBLE, fragment.layoutSelect!!.visibility)
        assertEquals(View.VISIBLE, bookingRows(main)[0].findViewById<CheckBox>(R.id.row_checkbox).visibility)
        // Nothing is selected yet, so the delete action stays hidden.
        assertFalse(main.menuDelete!!.isVisible)

        // The select button first selects all three bookings and then clears them all; the delete
        // action is shown only while the count is above zero.
        fragment.btnSelect!!.performClick()
        assertEquals(3, main.model!!.selectAnz)
        assertTrue(main.menuDelete!!.isVisible)
        fragment.btnSelect!!.performClick()
        assertEquals(0, main.model!!.selectAnz)
        assertFalse(main.menuDelete!!.isVisible)

        bookingRows(main)[0].findViewById<CheckBox>(R.id.row_checkbox).performClick()
        bookingRows(main)[1].findViewById<CheckBox>(R.id.row_checkbox).performClick()
        assertTrue(main.menuDelete!!.isVisible)
        val list = fragment.listView
        // Rebinds the view of the first row, which is checked, for the third row, which is not, as
        // a list does when it recycles views; the count of two selected bookings must not change.
        list.adapter.getView(3, list.adapter.getView(1, null, list), list)
        assertEquals(2, main.model!!.selectAnz)
        shadowOf(main).clickMenuItem(R.id.action_delete)
        idle()
        val dialog = latestDialog()
        // The question shows the count, "2 ", before the message. Yes removes Eis and Kino and
        // turns selection mode fully off.
        assertTrue(dialogTexts(dialog).contains("2 " + main.getString(R.string.dialog_delete_msg_2)))
        answer(dialog, DialogInterface.BUTTON_POSITIVE)

        assertEquals(listOf("$today Taschengeld 1000 0"), stored())
        assertFalse(main.isDeleteOn)
        assertFalse(main.menuDelete!!.isVisible)
        assertEquals(View.GONE, fragment.layoutSelect!!.visibility)
        assertEquals(View.GONE, bookingRows(main)[0].findViewById<CheckBox>(R.id.row_checkbox).visibility)
    }

    @Test
    fun minusPlusAndPickerSetTheDateThatIsSaved() {
        main.findViewById<FloatingActionButton>(R.id.fab).performClick()
        val (request, edit) = openedEdit(main)
        val dateButton = edit.findViewById<Button>(R.id.dlgDatum)
        pickDate(edit, 2025, 1, 1)
        assertEquals(StringUtil.getViewDateString("2025-01-01"), dateButton.text.toString())
        // Minus and plus step the picked date by single days. Minus crosses a year end and, in a
        // leap year, goes back from the first of March to the 29th of February. Two plus steps
        // then land on the second of March, which is the date that is saved.
        edit.findViewById<ImageButton>(R.id.btn_minus).performClick()
        assertEquals(StringUtil.getViewDateString("2024-12-31"), dateButton.text.toString())
        pickDate(edit, 2024, 3, 1)
        edit.findViewById<ImageButton>(R.id.btn_minus).performClick()
        assertEquals(StringUtil.getViewDateString("2024-02-29"), dateButton.text.toString())
        edit.findViewById<ImageButton>(R.id.btn_plus).performClick()
        edit.findViewById<ImageButton>(R.id.btn_plus).performClick()
        edit.findViewById<EditText>(R.id.dlgText).setText("Buch")
        edit.findViewById<EditText>(R.id.dlgBetrag).setText("7")
        shadowOf(edit).clickMenuItem(R.id.action_save)
        returnTo(main, request, edit)
        assertEquals(listOf("2024-03-02 Buch 700 1"), stored())
    }

    private fun addMonthsOfBookings() {
        // Adds six bookings over three months, with months counted from 1; the last Eis has an
        // empty amount and counts as 0.
        addBooking(main, "Taschengeld", "10", true, 2025, 11, 3)
        addBooking(main, "Eis", "2,50", false, 2025, 11, 20)
        addBooking(main, "Kino", "15", false, 2025, 12, 5)
        addBooking(main, "Eis", "1,50", false, 2025, 12, 28)
        addBooking(main, "Taschengeld", "10", true, 2026, 1, 3)
        addBooking(main, "Eis", "", false, 2026, 1, 4)
    }

    @Test
    fun monthTabShowsInOutAndDifferencePerMonth() {
        addMonthsOfBookings()
        main.tabLayout.getTabAt(1)!!.select()
        idle()
        assertEquals(main.getString(R.string.nav_month), main.title)
        val ids = intArrayOf(R.id.list_txt_mon, R.id.list_txt_ein, R.id.list_txt_aus, R.id.list_txt_diff)
        // The newest month comes first. January has 10.00 in and nothing out; December has 15 plus
        // 1.50 out, a difference of -16.50; November has 10.00 in and 2.50 out, a difference of
        // 7.50.
        assertEquals(listOf(
            listOf("2026.01", "10.00", "0.00", "10.00"),
            listOf("2025.12", "0.00", "16.50", "-16.50"),
            listOf("2025.11", "10.00", "2.50", "7.50")), tabRows(main.getMyMonthFragment(), *ids))
        val list = main.getMyMonthFragment().listView
        // Position 2 is December, after the header and January; its negative difference is shown
        // in the expense colour.
        val negative = list.adapter.getView(2, null, list).findViewById<TextView>(R.id.list_txt_diff)
        assertEquals(main.textColorAusgabe, negative.currentTextColor)
    }

    @Test
    fun categoryTabTotalsEachTextWithIncomeAndExpenseApart() {
        addMonthsOfBookings()
        addBooking(main, "Kino", "3", true, 2026, 1, 5)
        main.tabLayout.getTabAt(2)!!.select()
        idle()
        // Income totals come before expense totals, each per text. The extra Kino income of 3
        // stays apart from the 15 spent on Kino, and Eis adds 2.50, 1.50 and 0 to 4.00.
        assertEquals(listOf(
            listOf("Kino", "3.00"),
            listOf("Taschengeld", "20.00"),
            listOf("Eis", "4.00"),
            listOf("Kino", "15.00")), tabRows(main.getMyCatFragment(), R.id.list_txt, R.id.list_txt_value))
    }

    @Test
    fun yearTabShowsAHeaderPerYearThenTheTotalsOfEachText() {
        addMonthsOfBookings()
        main.tabLayout.getTabAt(3)!!.select()
        idle()
        val ids = intArrayOf(R.id.list_year, R.id.list_txt, R.id.list_txt_value)
        // Each year starts with a header row whose text columns are empty, followed by that year's
        // total per text. Eis in the later year is 0.00 because of its empty amount.
        assertEquals(listOf(
            listOf("2026", "", ""),
            listOf("", "Taschengeld", "10.00"),
            listOf("", "Eis", "0.00"),
            listOf("2025", "", ""),
            listOf("", "Taschengeld", "10.00"),
            listOf("", "Kino", "15.00"),
            listOf("", "Eis", "4.00")), tabRows(main.getMyCatFragmentYear(), *ids))
        val list = main.getMyCatFragmentYear().listView
        // Position 4 is the earlier year's header: the list header is at 0, then come the later
        // year's header and its two text rows.
        assertEquals(listOf("2025"), texts(list.adapter.getView(4, null, list), R.id.list_year))
    }
}
