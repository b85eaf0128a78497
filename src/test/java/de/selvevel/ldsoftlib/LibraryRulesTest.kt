/*
 * Checks the library's non-screen rules against one Robolectric host activity. It covers colour
 * records round-tripped through their preference string, theme choice from the stored colour and
 * the dark, modern and follow-system flags, and accent slots. It also covers batch SQL import into
 * an in-memory table and the StringUtil and ReportUtil formatters. Preferences written in a test
 * stay set until it ends, so each assertion depends on the flags written before it. Tests that
 * change the default time zone or locale restore it in a finally block, since both are JVM-wide.
 */
package de.selvevel.ldsoftlib

import android.content.res.Configuration
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import de.belronex.ldtaschengeld.AppScreens.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class LibraryRulesTest {
    /**
     * Each test instance builds its own host through the full Robolectric lifecycle and calls
     * idle() before any test reads what setup stored, such as the theme colour.
     */
    private val host = Robolectric.buildActivity(TestHost::class.java).setup().get().also { idle() }

    /**
     * Picks the setter from the value's type: Boolean and Int have their own, and anything else,
     * such as a semicolon-separated colour list, is stored through toString as a string.
     */
    private fun prefs(vararg values: Pair<String, Any>) {
        for ((key, value) in values) when (value) {
            is Boolean -> PreferencesUtil.setPrefBoolean(host, key, value)
            is Int -> PreferencesUtil.setPrefInt(host, key, value)
            else -> PreferencesUtil.setPref(host, key, value.toString())
        }
    }

    @Test
    fun colorRecordPreferenceStringReadsBackIntoTheSameColours() {
        val blue = ColorRecord("colorsLight").also { it.initLight(ColorUtil.BLUE) }
        val text = blue.getPreferenceString()
        // The string holds exactly NUM semicolon-separated entries, and each CO_ constant indexes
        // one; for blue, the toolbar entry is the 900 shade.
        assertEquals(ColorRecord.NUM, text.split(";").size)
        assertEquals(ColorUtil.colorSystem[ColorUtil.BLUE][ColorUtil.C900], text.split(";")[ColorRecord.CO_BACKGROUND_TOOLBAR])

        val read = ColorRecord("colorsLight")
        read.setColors(text)
        // The read-back record equals the original only with themeNu set to 0, so the string
        // carries the colours but not themeNu.
        assertEquals(blue.copy(themeNu = 0), read)

        val partly = ColorRecord("colorsDark").also { it.initDark() }
        val button = partly.backgroundColorButton
        // A two-entry string overwrites the first two colours; the third comes back as #000000,
        // while the button colour keeps its initDark value.
        partly.setColors("#111111;#222222")
        assertEquals(listOf("#111111", "#222222", "#000000", button),
            listOf(partly.backgroundColor, partly.backgroundColorToolbar, partly.backgroundColorToolbarEdit, partly.backgroundColorButton))
    }

    @Test
    fun themeStyleFollowsTheColourAndTheDarkAndModernModes() {
        // With no theme stored, the blue theme is chosen and BLUE is written under THEMECOLOR, so
        // the read with default -1 returns BLUE.
        assertEquals(R.style.AppThemeBlue, DispUtil.getThemeStyle(host))
        assertEquals(ColorUtil.BLUE, PreferencesUtil.getPrefInt(host, DispUtil.THEMECOLOR, -1))
        val themes = mapOf(
            ColorUtil.RED to R.style.AppThemeRed, ColorUtil.PINK to R.style.AppThemePink, ColorUtil.PURPLE to R.style.AppThemePurple,
            ColorUtil.DEEP_PURPLE to R.style.AppThemeDeepPurple, ColorUtil.INDIGO to R.style.AppThemeIndigo,
            ColorUtil.LIGHT_BLUE to R.style.AppThemeLightBlue, ColorUtil.CYAN to R.style.AppThemeCyan, ColorUtil.TEAL to R.style.AppThemeTeal,
            ColorUtil.GREEN to R.style.AppThemeGreen, ColorUtil.LIGHT_GREEN to R.style.AppThemeLightGreen, ColorUtil.LIME to R.style.AppThemeLime,
            ColorUtil.YELLOW to R.style.AppThemeYellow, ColorUtil.AMBER to R.style.AppThemeAmber, ColorUtil.ORANGE to R.style.AppThemeOrange,
            ColorUtil.DEEP_ORANGE to R.style.AppThemeDeepOrange, ColorUtil.BROWN to R.style.AppThemeBrown, ColorUtil.GRAY to R.style.AppThemeGray,
            ColorUtil.BLUE_GRAY to R.style.AppThemeBlueGray, ColorUtil.INVERS to R.style.AppThemeDark)
        // With dark and modern unset, each colour, INVERS included, picks its own style; the
        // colour name is the failure message.
        for ((color, theme) in themes) {
            prefs(DispUtil.THEMECOLOR to color)
            assertEquals(ColorUtil.colorsNames[color], theme, DispUtil.getThemeStyle(host))
        }
        // RED stays stored from here on, and modern mode overrides the colour with the light
        // modern style.
        prefs(DispUtil.THEMECOLOR to ColorUtil.RED, DispUtil.MODERNMODE to true)
        assertEquals(R.style.AppThemeLightModern, DispUtil.getThemeStyle(host))
        prefs(DispUtil.DARKMODE to true)
        assertEquals(R.style.AppThemeDarkModern, DispUtil.getThemeStyle(host))
        prefs(DispUtil.MODERNMODE to false)
        assertEquals(R.style.AppThemeDark, DispUtil.getThemeStyle(host))
        // Once DARKMODE_OS_ON is set, this non-night configuration gives the colour theme whether
        // DARKMODE is false or true.
        prefs(DispUtil.DARKMODE to false, DispUtil.DARKMODE_OS_ON to true)
        assertEquals(R.style.AppThemeRed, DispUtil.getThemeStyle(host))
        prefs(DispUtil.DARKMODE to true)
        assertEquals(R.style.AppThemeRed, DispUtil.getThemeStyle(host))
    }

    @Test
    @Config(qualifiers = "night")
    fun followingTheSystemTakesItsNightModeForTheTheme() {
        assertEquals(Configuration.UI_MODE_NIGHT_YES, host.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        // Read with default false, the flag comes back true, so the host's setup stored it as on.
        assertTrue(PreferencesUtil.isPrefBoolean(host, DispUtil.DARKMODE_OS_ON, false))
        prefs(DispUtil.DARKMODE to false)
        // A night system gives the dark style although DARKMODE is false; adding modern gives dark
        // modern.
        assertEquals(R.style.AppThemeDark, DispUtil.getThemeStyle(host))
        assertTrue(DispUtil(host).isDark())
        prefs(DispUtil.MODERNMODE to true)
        assertEquals(R.style.AppThemeDarkModern, DispUtil.getThemeStyle(host))
    }

    @Test
    fun accentColourSlotsFollowDarkAndModernAndAStoredAccentWins() {
        // With nothing stored, the two slots whose second flag is false take blue's A400 shade,
        // and the other two hold fixed colours.
        val accents = DispUtil.AccentColorArr(host)
        val themeAccent = Color.parseColor(ColorUtil.colorSystem[ColorUtil.BLUE][ColorUtil.CA400])
        assertEquals(listOf(themeAccent, themeAccent, Color.parseColor("#AA1E88E5"), Color.parseColor("#CCF57F17")),
            listOf(accents.getAccentColor(false, false), accents.getAccentColor(true, false), accents.getAccentColor(false, true), accents.getAccentColor(true, true)))
        assertEquals(Color.WHITE, accents.getAccentColorTab(false, false))
        assertEquals(Color.parseColor("#AA1E88E5"), accents.getAccentColorTab(false, true))
        assertEquals(Color.parseColor(ColorUtil.colorSystem[ColorUtil.BLUE][ColorUtil.C800]), accents.getAccentColorSecondary(true, false))

        // A set slot persists: a new array reads RED there, while its neighbour keeps the theme
        // accent.
        accents.setAccentColor(true, true, Color.RED)
        assertEquals(Color.RED, DispUtil.AccentColorArr(host).getAccentColor(true, true))
        assertEquals(themeAccent, DispUtil.AccentColorArr(host).getAccentColor(true, false))
        // Changing a slot's tab accent leaves its main accent as it was.
        accents.setAccentColorTab(true, false, Color.GREEN)
        assertEquals(listOf(Color.GREEN, themeAccent), listOf(accents.getAccentColorTab(true, false), accents.getAccentColor(true, false)))
        // A stored two-colour "colorAcc" string still leaves the first slot of a new array at the
        // theme accent.
        prefs("colorAcc" to "#FF00FF00;#FF0000FF")
        assertEquals(themeAccent, DispUtil.AccentColorArr(host).getAccentColor(false, false))
    }

    /**
     * Gives the host an in-memory table through setAppData so insertSQLs writes there; the caller
     * closes it.
     */
    private fun tableT(): SQLiteDatabase {
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE t (id INTEGER PRIMARY KEY, name TEXT)")
        host.setAppData(db, "")
        return db
    }

    /**
     * The default condition "1" matches every row; the condition is pasted into the SQL text.
     */
    private fun count(db: SQLiteDatabase, where: String = "1"): Int {
        val c = db.rawQuery("SELECT COUNT(*) FROM t WHERE $where", null)
        c.moveToFirst()
        return c.getInt(0).also { c.close() }
    }

    @Test
    fun insertSqlsSplitsLongValueListsAndRetriesAFailedBatchRowByRow() {
        assertEquals(listOf(-1, 0), host.insertSQLs(arrayListOf()).toList())

        val db = tableT()
        // Tuple 100 has three values for a two-column table, so this 130-tuple statement fails
        // unless its rows are tried one at a time.
        val rows = (1..130).joinToString(",") { if (it == 100) "(100,'a','b')" else "($it,'n$it')" }
        val dump = arrayListOf(
            "INSERT INTO `t` VALUES (999,'first line is never imported');",
            "CREATE TABLE `t` (`id` int, `name` text);",
            "INSERT INTO `t` VALUES $rows;",
            "INSERT INTO `t` VALUES (131,NULL);",
            "INSERT INTO `t` VALUES (0,'');")
        val result = host.insertSQLs(dump)
        // Rows 1 to 130 without 100 give 129, and ids 131 and 0 make 131, the first element of the
        // result; id 999 from the first line is absent.
        assertEquals(listOf(131, 132), result.toList())
        assertEquals(131, count(db))
        assertEquals(0, count(db, "id IN (100, 999)"))
        // The NULL name of id 131 is stored as an empty string.
        assertEquals(1, count(db, "id = 131 AND name = ''"))
        // Only the failing tuple is kept, as its own statement without backticks and with a
        // trailing newline.
        assertEquals(listOf("INSERT INTO t VALUES (100,'a','b');\n"), LdMainActivity.errImportStr)
        db.close()
    }

    @Test
    fun stringUtilReadsAndWritesDatesAndTimes() {
        assertEquals("Mar 7, 2025", StringUtil.getViewDateString("2025-03-07"))
        assertEquals("2025-03-07", StringUtil.getDbDateString("Mar 7, 2025"))
        assertEquals("", StringUtil.getDbDateString(""))
        // The month argument counts from zero, and 29 is valid because 2024 is a leap year.
        assertEquals("2024-02-29", StringUtil.getDbDateString(2024, 1, 29))
        assertEquals(listOf(2025, 2, 7), listOf(StringUtil.getYear("2025-03-07"), StringUtil.getMonth("2025-03-07"), StringUtil.getDay("2025-03-07")))
        // Strings too short to hold a part give 0 for it.
        assertEquals(listOf(0, 0, 0), listOf(StringUtil.getYear("20"), StringUtil.getMonth("2025"), StringUtil.getDay("2025-03")))
        assertEquals("14:05", StringUtil.getTimeString(14, 5))
        assertEquals("00:30", StringUtil.getTimeString(0, 30))
        val time = StringUtil.getTimeAsCalendar("21:45:10")
        assertEquals(listOf(21, 45), listOf(time.get(java.util.Calendar.HOUR_OF_DAY), time.get(java.util.Calendar.MINUTE)))
        // "9:5", which is not in two-digit form, yields hour 12.
        assertEquals(12, StringUtil.getTimeAsCalendar("9:5").get(java.util.Calendar.HOUR_OF_DAY))
        assertEquals("01:00", StringUtil.getDiffTimeString(90_000_000))
        val unreadable = StringUtil.getDateFromDb("kein Datum")
        Thread.sleep(5)
        // A non-date string still gives a value from getDateFromDb, which both formatters turn
        // into an empty string.
        assertEquals(listOf("", ""), listOf(StringUtil.getDbDateString(unreadable), StringUtil.getViewDateString(unreadable)))
        val zone = TimeZone.getDefault()
        try {
            // A zone far from UTC exposes any day shifted by the zone.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
            assertEquals(listOf("Friday", "Mar 7, 2025 - Friday"),
                listOf(StringUtil.getDayOfWeekFromDbString("2025-03-07"), StringUtil.getDayViewFormDbString("2025-03-07")))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun stringUtilFormatsMoneyAndNumbersRoundingHalfUp() {
        // Ties round upward: 2.5 with no decimals gives 3 and 0.125 gives 0.13, but -0.125 gives
        // -0.12.
        assertEquals("$12.35", StringUtil.getMoneyString(12.345))
        assertEquals("$13", StringUtil.getMoneyString(12.5, 0))
        assertEquals("3", StringUtil.getFormatString(2.5, 0))
        assertEquals("1,234.50", StringUtil.getFormatString(1234.5, 2))
        assertEquals("0.13", StringUtil.getFormatString(0.125, 2))
        assertEquals("-0.12", StringUtil.getFormatString(-0.125, 2))
        // The locale overload uses that locale's separators.
        assertEquals("1.234,50", StringUtil.getFormatString(1234.5, Locale.GERMANY, 2))
        assertEquals("$12.50", StringUtil.getMoneyStringHtml(12.5))
        assertEquals(listOf("$25,000,000.50", "25,000,000.50"), listOf(25_000_000.5.toMoney(), 25_000_000.5.toStr()))
        val saved = Locale.getDefault()
        try {
            Locale.setDefault(Locale.GERMANY)
            // The euro sign follows the amount as the entity &#8364;.
            assertEquals("12,50&#8364;", StringUtil.getMoneyStringHtml(12.5))
        } finally {
            Locale.setDefault(saved)
        }
    }

    @Test
    fun reportUtilSplitsToStringLinesIntoHeadersAndValues() {
        val report = ReportUtil()
        // A "Name(key=value,...)" line splits into values, or with splitHeader into keys, each
        // followed by a semicolon.
        assertEquals("1;2;", report.splitLine("P(a=1,b=2)"))
        assertEquals("a;b;", report.splitHeader("P(a=1,b=2)"))
        assertEquals("x;", report.splitHeader("Q(x=5)"))
        // Lines of one type share a header; another type opens a block with two blank lines and
        // its own header, and a leading ~ on a value is dropped.
        assertEquals(listOf("a;b;\n1;2;\n", "3;4;\n", "\n\nx;\n5;\n"),
            report.getCsvStringFromLines(arrayListOf("P(a=1,b=2)", "P(a=3,b=4)", "Q(x=~5)")))
        assertEquals(listOf("a;b;\n", "1;;\n"), report.getCsvString(arrayListOf(arrayListOf("a", "~b"), arrayListOf("1", ""))))

        // A ° row splits at its colon into left and right header cells, a ~ row becomes a header
        // row without its ~, and letters such as ü are written as &#252;.
        val html = ReportUtil.getHtmlString("Bericht", arrayListOf(arrayListOf("°Für: Lena"), arrayListOf("~Monat", "Summe"), arrayListOf("~Jänner", "5")))
            .joinToString("")
        assertTrue(html.contains("<h2> Bericht </h2>"))
        assertTrue(html.contains("<thead><tr> <th align=left style = \"padding:6px\"> F&#252;r<th align=right style = \"padding:6px\">  Lena </tr>"))
        assertTrue(html.contains("<thead><tr> <th align=left style = \"padding:6px\"> Monat<th align=right style = \"padding:6px\"> Summe </tr>"))
        assertTrue(html.contains("<th align=left style = \"padding:6px\"> J&#228;nner<th align=right style = \"padding:6px\"> 5 </tr>"))
    }
}
