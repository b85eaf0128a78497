/*
 * Tests the rules behind the Pro features without opening their screens: when a person may be
 * deleted, the SQL and text exports, and the HTML month, category and booking reports. Bookings
 * and persons go straight into the started app's data source. Report input is either ListRecord
 * values built by record() or plain BuchungData lists. cells() turns the report HTML into rows of
 * trimmed cell texts, and money() formats euros with the default locale's currency format, so the
 * expected amounts match whatever locale the test runs in.
 */
package de.belronex.ldtaschengeld

import de.belronex.ldtaschengeld.AppScreens.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules beneath the Pro-only parts, tested without starting a Pro-only screen. */
@RunWith(RobolectricTestRunner::class)
class ProRulesTest {
    private val main = startApp().get()

    /**
     * Stores the booking under person 1 unless another pid is given.
     */
    private fun book(datum: String, produkt: String, cent: Int, typ: Int, pid: Long = 1) =
        main.datasource.createItem(BuchungData(pid = pid, datum = datum, produkt = produkt, cent = cent, typ = typ))

    /**
     * Builds a report record directly, so the report tests need no stored bookings.
     */
    private fun record(mon: String, txt: String, ein: Int, aus: Int) =
        BuchungDataModel.ListRecord().also { it.mon = mon; it.txt = txt; it.ein = ein; it.aus = aus }

    private fun money(value: Double) = java.text.NumberFormat.getCurrencyInstance().format(value)

    /** The table rows of an HTML report as lists of their trimmed cells. */
    private fun cells(html: String) = Regex("<tr>(.*?)</tr>").findAll(html).map { row ->
        row.groupValues[1].split(Regex("<th[^>]*>")).drop(1).map { it.replace(Regex("</?b>"), "").trim() }
    }.toList()

    @Test
    fun aPersonMayBeDeletedOnlyWhileNoBookingPointsToIt() {
        // createHeadData returns the new person's id, which later bookings use as their pid.
        val other = main.datasource.createHeadData(HeadData(name = "Lena"))
        book("2025-01-01", "Eis", 100, 1)
        // Person 1 already has a booking, so it cannot be deleted; the new person can, until the
        // Kino booking points to it.
        assertFalse(main.datasource.canDelete(1))
        assertTrue(main.datasource.canDelete(other))
        book("2025-01-02", "Kino", 500, 1, pid = other)
        assertFalse(main.datasource.canDelete(other))
    }

    @Test
    fun sqlExportQuotesTextsAndListsPersonsBeforeBookings() {
        main.datasource.createHeadData(HeadData(datum = "2025-01-01", name = "Lena's"))
        book("2025-02-03", "Eis 'Bob'", 250, 1)
        // The export yields two strings, all persons first and all bookings second. Each text
        // appears in single quotes with inner quotes doubled, and menge, never set here, is
        // written as 0.
        val sql = DatabaseSaveRestore(main).saveAllAsString()
        // The default person is dated on the day the app first started, so its date is read back
        // instead of fixed.
        val today = main.headModel!!.getRecord(0).datum
        assertEquals(listOf(
            "INSERT INTO auswahl (id, datum, name) VALUES  (1,'$today','Ich');\n" +
                "INSERT INTO auswahl (id, datum, name) VALUES  (2,'2025-01-01','Lena''s');\n",
            "INSERT INTO ein_ausgaben_liste (id, pid, datum, produkt, menge, cent, typ) VALUES  (1,1,'2025-02-03','Eis ''Bob''',0,250,1);\n"),
            sql)
        // Clearing the bookings and running each line of the second export string must restore the
        // text with single apostrophes, which shows the doubling is valid SQL.
        main.datasource.database.execSQL("DELETE FROM ein_ausgaben_liste")
        for (statement in sql[1].trim().split("\n")) main.datasource.database.execSQL(statement)
        assertEquals("Eis 'Bob'", main.datasource.getAllItems()[0].produkt)
        // The text export writes id, date, text, type and cent, separated by " | ".
        assertEquals(listOf("1 | 2025-02-03 | Eis 'Bob' | 1 | 250\n"), DatabaseSaveRestore(main).saveDbAsTextArray(main.datasource))
    }

    @Test
    fun monthReportHasAYearRowBeforeEachYearAndTheBalanceOfEachMonth() {
        // Records arrive newest first; 1650 cents become 16.50 in money terms.
        val html = Report.getHtmlStringFromListRecord(main, "", arrayListOf(
            record("2026-01", "", 1000, 0), record("2025-12", "", 0, 1650), record("2025-11", "", 1000, 250)))
        // Rows in which every cell is empty are dropped.
        val rows = cells(html).filter { it.any { cell -> cell.isNotEmpty() } }
        assertEquals(listOf("Jahr", "Monat", "Einnahmen", "Ausgaben", "", "Saldo"), rows[0])
        // Month rows start with an empty cell, so two cells are kept for them and one for year
        // rows. Each year row precedes that year's months: 2026, 01, 2025, 12, 11.
        assertEquals(listOf(listOf("2026"), listOf("", "01"), listOf("2025"), listOf("", "12"), listOf("", "11")),
            rows.drop(1).map { it.take(if (it[0].isEmpty()) 2 else 1) })
        // The fifth data row is December 2025: no income, 16.50 spent, a balance of -16.50, with
        // an empty fifth cell.
        assertEquals(listOf("", "12", money(0.0), money(16.5), "", money(-16.5)), rows[4])
    }

    @Test
    fun categoryReportHasOneTableForIncomeAndOneForExpense() {
        val html = Report.getHtmlCatString(main, "", arrayListOf(record("2025-11", "Taschengeld", 1000, 0)),
            arrayListOf(record("2025-11", "Eis", 0, 250), record("2025-12", "Eis", 0, 100)))
        // Income and expense each get their own heading, in that order.
        assertEquals(listOf("Einnahmen", "Ausgaben"), Regex("<h2>(.*?)</h2>").findAll(html).map { it.groupValues[1] }.toList())
        val rows = cells(html).filter { it.any { cell -> cell.isNotEmpty() } }
        // Heading rows (first cell equal to the category label) and continuation rows are dropped.
        // Eis keeps one row per month, 11 and 12, and is not merged across months.
        assertEquals(listOf(listOf("Taschengeld", "", "11"), listOf("Eis", "", "11"), listOf("Eis", "", "12")),
            rows.filter { it[0] != main.getString(R.string.cat) && it[0].isNotEmpty() }.map { it.take(3) })
    }

    @Test
    fun bookingReportWithBreakPerMonthAddsASubtotalForEachMonthThatEnds() {
        val lines = arrayListOf(
            BuchungData(datum = "2025-11-03", produkt = "Taschengeld", cent = 1000, typ = 0),
            BuchungData(datum = "2025-11-20", produkt = "Eis", cent = 250, typ = 1),
            BuchungData(datum = "2025-12-05", produkt = "Kino", cent = 800, typ = 1))
        val sum = main.getString(R.string.sum)
        // Only rows whose second cell is the sum label are kept, that is, the subtotal and total
        // lines.
        val withBreak = cells(Report(main).getHtmlString(main, "", lines, true)).filter { it[1] == sum }
        val without = cells(Report(main).getHtmlString(main, "", lines, false)).filter { it[1] == sum }
        assertEquals(2, withBreak.size)
        assertEquals(1, without.size)
        // November: 10.00 in, 2.50 out, 7.50 left. December gets its own subtotal of -8.00 rather
        // than a running total, and without breaks a single line sums all three to -0.50.
        assertEquals(listOf(money(10.0), money(2.5), money(7.5)), withBreak[0].subList(2, 5))
        assertEquals(listOf(money(0.0), money(8.0), money(-8.0)), withBreak[1].subList(2, 5))
        assertEquals(listOf(money(10.0), money(10.5), money(-0.5)), without[0].subList(2, 5))
    }
}
