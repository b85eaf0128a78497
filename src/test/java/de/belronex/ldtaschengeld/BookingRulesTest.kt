/*
 * Checks the booking model's sums and ordering against bookings written directly into the app's
 * data source. Covered are running balances for one person or for all persons, list order taken
 * from the sort preference, and the month, category and category-per-year summaries. Each test
 * instance starts the app, stores its bookings through model(), which then loads a
 * BuchungDataModel for one person id, and compares the lists the model builds. The amount parser
 * setCent and the library's day stepping are pinned as well.
 */
package de.belronex.ldtaschengeld

import de.belronex.ldtaschengeld.AppScreens.startApp
import de.selvevel.ldsoftlib.PreferencesUtil
import de.selvevel.ldsoftlib.StringUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookingRulesTest {
    /**
     * A new app per test instance, so every test starts from the database the first start creates,
     * whose person 1 owns the bookings by default.
     */
    private val main = startApp().get()

    /**
     * All bookings are stored before the model is built, so a single loadData call sees every one
     * of them; pid only chooses which person is loaded.
     */
    private fun model(vararg bookings: BuchungData, pid: Long = 1): BuchungDataModel {
        for (b in bookings) main.datasource.createItem(b)
        return BuchungDataModel(main).also { it.loadData(pid) }
    }

    private fun b(datum: String, produkt: String, cent: Int, typ: Int, pid: Long = 1) =
        BuchungData(pid = pid, datum = datum, produkt = produkt, cent = cent, typ = typ)

    /**
     * Each record's text is followed by its type; the expected strings show the record text as
     * month;text;income;expense;balance.
     */
    private fun summary(records: BuchungDataModel.ListRecordModel) = records.list.map { "$it/${it.typ}" }

    @Test
    fun runningBalanceAddsIncomeSubtractsExpenseAndSkipsOtherTypes() {
        // Rows are ordered by date rather than by insertion. Eis (-200), then Taschengeld (+500
        // gives 300), then Kino (-800 gives -500). The ANZEIGE note has no row at all, and person
        // 2's booking is left out.
        val m = model(
            b("2025-01-02", "Taschengeld", 500, BuchungData.EINNAME),
            b("2025-01-01", "Eis", 200, BuchungData.AUSGABE),
            b("2025-01-03", "Notiz", 999, BuchungData.ANZEIGE),
            b("2025-01-04", "Kino", 800, BuchungData.AUSGABE),
            b("2025-01-05", "Anderes Kind", 100, BuchungData.EINNAME, pid = 2))
        assertEquals(listOf("Eis" to -200, "Taschengeld" to 300, "Kino" to -500), m.elems.map { it.produkt to it.summe })

        // Loading with -1 takes every person, so person 2's +100 on 2025-01-05 extends the balance
        // from -500 to -400; the note is still absent.
        m.loadData(-1)
        assertEquals(listOf(-200, 300, -500, -400), m.elems.map { it.summe })
    }

    @Test
    fun listOrderFollowsTheSortSetting() {
        val m = model(b("2025-01-01", "Alt", 100, 0), b("2025-02-01", "Neu", 100, 0))
        // With the default setting the newest booking comes first.
        assertEquals("Neu", m.getRecord(0).produkt)
        // getRecord reads the preference on each call, so the order flips without calling loadData
        // again.
        PreferencesUtil.setPrefBoolean(main, Settings.S_SORT_ASC, false)
        assertEquals("Alt", m.getRecord(0).produkt)
    }

    @Test
    fun monthRecordsSumEachMonthWhateverTheType() {
        // A model without bookings still yields one all-zero record instead of an empty list.
        assertEquals(listOf(";;0;0;0/0"), summary(model().getMonthRecords()))
        val m = model(
            b("2024-12-31", "Eis", 150, 1),
            b("2025-01-01", "Taschengeld", 1000, 0),
            b("2025-01-31", "Eis", 250, 1),
            b("2025-03-15", "Oma", 2000, 0))
        // Months run newest first and 2025-02 is skipped because nothing was booked in it. Type 0
        // counts as income and type 1 as expense, so December 2024 ends at -150.
        assertEquals(listOf("2025-03;;2000;0;2000/0", "2025-01;;1000;250;750/0", "2024-12;;0;150;-150/0"), summary(m.getMonthRecords()))
    }

    @Test
    fun categoryRecordsKeepEachTextOfEachTypeTogether() {
        val m = model(
            b("2025-01-01", "Oma", 1000, 0),
            b("2025-01-02", "Oma", 300, 1),
            b("2025-01-03", "Zoo", 100, 1),
            b("2025-02-01", "Zoo", 200, 1),
            b("2025-02-02", "Adam", 500, 0))
        // Records are sorted by text, and each type of one text gets its own record. Oma's income
        // and expense stay apart, while Zoo's two expenses from different months add up to 300.
        assertEquals(listOf(";Adam;500;0;500/0", ";Oma;1000;0;1000/0", ";Oma;0;300;-300/1", ";Zoo;0;300;-300/1"),
            summary(m.getCategoryRecords()))
    }

    @Test
    fun categoryYearRecordsPutAHeaderBeforeEachYearAndKeepYearsAndTextsApart() {
        val m = model(
            b("2024-05-01", "Eis", 100, 1),
            b("2025-01-01", "Taschengeld", 500, 0),
            b("2025-01-02", "Oma", 2000, 0),
            b("2025-02-01", "Taschengeld", 500, 0),
            b("2025-03-01", "Eis", 300, 1))
        // Each year opens with a type 2 record whose text and sums are empty, and years run newest
        // first. The two Taschengeld bookings of 2025 merge to 1000, while Eis in 2024 and Eis in
        // 2025 stay separate.
        assertEquals(listOf(
            "2025;;0;0;0/2", "2025;Taschengeld;1000;0;1000/0", "2025;Oma;2000;0;2000/0", "2025;Eis;0;300;-300/1",
            "2024;;0;0;0/2", "2024;Eis;0;100;-100/1"), summary(m.getCategoryYearRecords()))
    }

    @Test
    fun setCentReadsCommaOrPointAndStoresZeroForWhatItCannotRead() {
        // Comma and point both work as decimal marks and surrounding spaces are ignored. "0,011"
        // gives 1 cent. Empty, non-numeric and doubly dotted texts all give 0.
        val cases = mapOf("12,50" to 1250, "3.5" to 350, " 7 " to 700, "-2,25" to -225, "0,011" to 1, "" to 0, "zwei" to 0, "1.2.3" to 0)
        for ((text, cent) in cases) {
            // The start value of 42 proves that an unreadable text overwrites the amount with 0
            // instead of leaving it unchanged.
            val booking = BuchungData(cent = 42)
            booking.setCent(text)
            // The input text serves as the failure message, so a failing case names itself.
            assertEquals(text, cent, booking.cent)
        }
    }

    @Test
    fun datePlusAndMinusCrossMonthYearAndLeapDays() {
        // 2024 is a leap year, so 28 February is followed by the 29th; in 2023 it is followed by 1
        // March.
        assertEquals("2024-02-29", StringUtil.getDbDatePlus("2024-02-28"))
        assertEquals("2023-03-01", StringUtil.getDbDatePlus("2023-02-28"))
        assertEquals("2025-01-01", StringUtil.getDbDatePlus("2024-12-31"))
        assertEquals("2024-12-31", StringUtil.getDbDateMinus("2025-01-01"))
        assertEquals("2025-04-30", StringUtil.getDbDateMinus("2025-05-01"))
        assertEquals("2025-03-30", StringUtil.getDbDatePlus("2025-03-29", 1))
        // With a day count, 29 March plus 30 uses the two days left in March and then 28 in April,
        // giving 2025-04-28.
        assertEquals("2025-04-28", StringUtil.getDbDatePlus("2025-03-29", 30))
    }
}
