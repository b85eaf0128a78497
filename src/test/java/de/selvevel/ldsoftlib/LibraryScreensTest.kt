/*
 * Drives the library's colour screens in Robolectric: the settings screen, the palette picker, the
 * colour definition list and its dialogs, the background editor and the info page. Screens store
 * into the preference file opened below, so assertions read it directly. Robolectric only records
 * started activities, so tests build each next screen from the recorded intent and return results
 * with receiveResult. Dialogs are found through latestDialog or the "TEST" fragment tag and
 * answered with answer.
 */
package de.selvevel.ldsoftlib

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import de.belronex.ldtaschengeld.AppScreens.allViews
import de.belronex.ldtaschengeld.AppScreens.answer
import de.belronex.ldtaschengeld.AppScreens.idle
import de.belronex.ldtaschengeld.AppScreens.latestDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LibraryScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The file the settings land in; tests seed it before a screen opens and read it afterwards.
     */
    private val prefs: SharedPreferences = app.getSharedPreferences("de.selvevel.prefs", 0)

    /**
     * Builds the settings screen, by default with a title extra, runs its lifecycle and calls
     * idle() before returning it.
     */
    private fun colorSettings(intent: Intent = Intent(app, SettingColorActivity::class.java).putExtra(SettingColorActivity.TITLE, "Titles")) =
        Robolectric.buildActivity(SettingColorActivity::class.java, intent).setup().get().also { idle() }

    private fun switchOf(screen: Activity, id: Int) = screen.findViewById<SwitchCompat>(id)

    /** Toggles a switch and follows the screen to the one it was rebuilt into. */
    private fun toggle(screen: SettingColorActivity, id: Int): SettingColorActivity {
        switchOf(screen, id).performClick()
        idle()
        // A theme switch finishes the screen and starts a new one; the old instance keeps its old
        // theme, so the next screen is built from the recorded intent.
        assertTrue(screen.isFinishing)
        return colorSettings(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun colorSettingSwitchesStoreTheirPreferencesAndRebuildTheScreenInTheNewTheme() {
        // Each toggle returns a new screen, and preferences build up across the test.
        var screen = colorSettings()
        assertEquals(R.style.AppThemeBlue, screen.themeStyle)
        screen = toggle(screen, R.id.switch_dark_mode)
        assertTrue(prefs.getBoolean(DispUtil.DARKMODE, false))
        assertEquals(R.style.AppThemeDark, screen.themeStyle)
        // The restart intent keeps the original title.
        assertEquals("Titles", screen.intent.getStringExtra(SettingColorActivity.TITLE))
        screen = toggle(screen, R.id.switch_modern_mode)
        assertTrue(prefs.getBoolean(DispUtil.MODERNMODE, false))
        assertEquals(R.style.AppThemeDarkModern, screen.themeStyle)
        screen = toggle(screen, R.id.switch_trans_mode)
        assertTrue(screen.isTrans)

        // This switch neither finishes nor rebuilds; it stores DARKERTOOLBAR and relabels itself.
        switchOf(screen, R.id.sw_dark_toolbar).performClick()
        assertTrue(prefs.getBoolean(DispUtil.DARKERTOOLBAR, false))
        assertEquals(screen.getString(R.string.sw_light_toolbar), switchOf(screen, R.id.sw_dark_toolbar).text)

        // Following the system disables the manual dark switch, and this non-night configuration
        // gives light modern while modern stays on.
        screen = toggle(screen, R.id.switch_dark_mode_android)
        assertTrue(prefs.getBoolean(DispUtil.DARKMODE_OS_ON, false))
        assertFalse(switchOf(screen, R.id.switch_dark_mode).isEnabled)
        assertEquals(R.style.AppThemeLightModern, screen.themeStyle)
    }

    @Test
    fun profileButtonTakesTheColourPickedInColorSelectAsTheme() {
        val screen = colorSettings()
        screen.findViewById<View>(R.id.btn_change_background_color_lib).performClick()
        // The picker is opened for a result with RESULT_ID; the test runs it and hands its result
        // code and intent back.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ColorSelectActivity.RESULT_ID, request.requestCode)
        val select = Robolectric.buildActivity(ColorSelectActivity::class.java, request.intent).setup().get()
        // Clickable LinearLayouts are the palette rows, one per colour name except the last, and
        // each row's index equals its colour constant.
        val rows = allViews(select.window.decorView).filter { it is LinearLayout && it.hasOnClickListeners() }
        assertEquals(ColorUtil.colorsNames.size - 1, rows.size)
        rows[ColorUtil.GREEN].performClick()
        assertTrue(select.isFinishing)
        shadowOf(screen).receiveResult(request.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        idle()

        // The pick becomes both the theme and the light colour, and the light record is rebuilt as
        // initLight would build it for green.
        assertEquals(ColorUtil.GREEN, prefs.getInt(DispUtil.THEMECOLOR, -1))
        assertEquals(ColorUtil.GREEN, prefs.getInt(DispUtil.COLORLIGHT, -1))
        val green = ColorRecord("colorsLight").also { it.initLight(ColorUtil.GREEN) }
        assertEquals(green.getPreferenceString(), prefs.getString("colorsLight", ""))
        assertEquals(R.style.AppThemeGreen, DispUtil.getThemeStyle(screen))
    }

    @Test
    fun colorSelectReturnsTheTappedRowAndCancelReturnsMinusOne() {
        val intent = Intent(app, ColorSelectActivity::class.java).putExtra(ColorSelectActivity.COLOR_ID, 3)
            .putExtra(ColorSelectActivity.TITLE, "Profil").putExtra(ColorSelectActivity.CANCEL, "Abbrechen")
        var select = Robolectric.buildActivity(ColorSelectActivity::class.java, intent).setup().get()
        // Whatever COLOR_ID is passed in, the tapped row's index is returned; the default -9 would
        // expose a missing extra.
        allViews(select.window.decorView).filter { it is LinearLayout && it.hasOnClickListeners() }[ColorUtil.AMBER].performClick()
        assertEquals(ColorUtil.AMBER, shadowOf(select).resultIntent.getIntExtra(ColorSelectActivity.COLOR_ID, -9))

        select = Robolectric.buildActivity(ColorSelectActivity::class.java, intent).setup().get()
        // The cancel button carries the CANCEL label and returns -1.
        allViews(select.window.decorView).filterIsInstance<Button>().single { it.text == "Abbrechen" }.performClick()
        assertTrue(select.isFinishing)
        assertEquals(-1, shadowOf(select).resultIntent.getIntExtra(ColorSelectActivity.COLOR_ID, -9))
    }

    @Test
    fun resetAsksAndYesRebuildsTheModernRecordsAndBackgroundButtonOpensColorDefine() {
        // Seventeen seeded entries let the reset be seen replacing the record.
        prefs.edit().putString("colorsLight2", "#123456;" + "#654321;".repeat(16)).commit()
        val screen = colorSettings()
        screen.findViewById<View>(R.id.btn_reset).performClick()
        idle()
        // Declining keeps the seeded record; confirming rewrites it as blue's initLight2 record.
        answer(latestDialog(), DialogInterface.BUTTON_NEGATIVE)
        assertTrue(prefs.getString("colorsLight2", "")!!.startsWith("#123456"))
        screen.findViewById<View>(R.id.btn_reset).performClick()
        idle()
        answer(latestDialog(), DialogInterface.BUTTON_POSITIVE)
        val modern = ColorRecord("colorsLight2").also { it.initLight2(ColorUtil.BLUE) }
        assertEquals(modern.getPreferenceString(), prefs.getString("colorsLight2", ""))

        screen.findViewById<View>(R.id.btn_back_light).performClick()
        assertEquals(ColorDefineActivity::class.java.name, shadowOf(screen).nextStartedActivityForResult.intent.component!!.className)
    }

    /** Moves the picker's hue, saturation and value sliders and presses OK. */
    private fun pickHsv(hue: Int, saturation: Int, value: Int) {
        // The three seek bars are taken in view order as hue, saturation and value, and the
        // positive button applies the colour.
        val picker = latestDialog() as HSVColorPickerDialog
        val bars = allViews(picker.window!!.decorView).filterIsInstance<SeekBar>()
        bars[0].progress = hue
        bars[1].progress = saturation
        bars[2].progress = value
        answer(picker, DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun colorDefineEditsCheckedRowsTappedRowsAndAccentAndSaveStoresThem() {
        val screen = Robolectric.buildActivity(ColorDefineActivity::class.java).setup().get()
        idle()
        // Resource entries beginning with # are not row titles.
        val titles = screen.getString(R.string.color_background_array).split(";").filter { !it.startsWith("#") }
        assertEquals(titles, screen.list.map { it.title })
        val list = screen.fragment!!.listView
        fun row(i: Int) = list.adapter.getView(i, null, list)
        // The bulk-edit button stays hidden until a row is checked.
        assertEquals(View.INVISIBLE, screen.btn.visibility)

        // Rows are rendered fresh from the adapter; both checked rows get the one HSV pick,
        // written into colorNewRecord at each row's idx and shown in the row.
        row(0).findViewById<CheckBox>(R.id.checkBox).performClick()
        row(2).findViewById<CheckBox>(R.id.checkBox).performClick()
        assertEquals(View.VISIBLE, screen.btn.visibility)
        screen.btn.performClick()
        idle()
        pickHsv(120, 100, 100)
        assertEquals(listOf("#FF00FF00", "#FF00FF00"), listOf(screen.list[0].newColor, screen.list[2].newColor))
        assertEquals("#FF00FF00", screen.colorNewRecord.getBackColorString(screen.list[2].idx))
        assertEquals("#FF00FF00", texts(row(0), R.id.row_color_new))

        row(1).performClick()
        idle()
        // A tapped row opens this dialog, which lists white and the blue palette's shades with
        // their hex values.
        val dialog = screen.supportFragmentManager.findFragmentByTag("TEST") as SettingColorDialog
        val palette = allViews(dialog.requireView()).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(palette.contains("WHITE  (#FFFFFF)") && palette.contains("500  (${ColorUtil.colorSystem[ColorUtil.BLUE][ColorUtil.C500]})"))
        // With text that is not a hex colour, the start button opens the HSV picker; a hex value
        // confirmed with the positive button sets the row directly.
        dialog.etColor.setText("blau")
        dialog.btnStart.performClick()
        idle()
        assertTrue(latestDialog() is HSVColorPickerDialog)
        dialog.etColor.setText("#FF123456")
        dialog.requireView().findViewById<View>(R.id.buttonpos).performClick()
        idle()
        assertEquals("#FF123456", screen.list[1].newColor)

        // The new-colour view opens the same dialog for the accent.
        screen.tvNewColor.performClick()
        idle()
        val accentDialog = screen.supportFragmentManager.findFragmentByTag("TEST") as SettingColorDialog
        accentDialog.etColor.setText("#FFFF5722")
        accentDialog.requireView().findViewById<View>(R.id.buttonpos).performClick()
        idle()

        // Save finishes and writes colorNewRecord under the record's name; the stored light record
        // starts with the three edited colours, and the accent reads back through DispUtil.
        shadowOf(screen).clickMenuItem(R.id.action_save)
        assertTrue(screen.isFinishing)
        assertEquals(screen.colorNewRecord.getPreferenceString(), prefs.getString(screen.colorRecord.name, ""))
        assertTrue(prefs.getString("colorsLight", "")!!.startsWith("#FF00FF00;#FF123456;#FF00FF00;"))
        assertEquals(0xFFFF5722.toInt(), DispUtil(screen).getColorAccent())
    }

    @Test
    fun colorDefineHomeStoresNothing() {
        val screen = Robolectric.buildActivity(ColorDefineActivity::class.java).setup().get()
        idle()
        // The home action finishes without storing, so this pick never reaches colorsLight.
        screen.list[0].checked = true
        screen.colorSelected(0xFF00FF00.toInt())
        shadowOf(screen).clickMenuItem(android.R.id.home)
        assertTrue(screen.isFinishing)
        assertFalse(prefs.contains("colorsLight") && prefs.getString("colorsLight", "")!!.startsWith("#FF00FF00"))
    }

    private fun texts(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun colorBackgroundSavesTheChangedRecordAndCancelReturnsNothing() {
        val record = ColorRecord("colorsLight", ColorUtil.BLUE).also { it.initLight(ColorUtil.BLUE) }
        val intent = Intent(app, ColorBackgroundAcitivty::class.java).putExtra("ColorRecord", record)
            .putExtra(ColorBackgroundAcitivty.TITLE, "Farben").putExtra(ColorBackgroundAcitivty.CANCEL, "Abbrechen")
            .putExtra(ColorBackgroundAcitivty.SAVE, "Speichern")
        var screen = Robolectric.buildActivity(ColorBackgroundAcitivty::class.java, intent).setup().get()
        // Swatches are the clickable non-button TextViews, one per record entry, indexed by the
        // CO_ constants.
        val swatches = allViews(screen.window.decorView).filter { it is TextView && it !is Button && it.hasOnClickListeners() }
        assertEquals(ColorRecord.NUM, swatches.size)
        swatches[ColorRecord.CO_BACKGROUND_TOOLBAR].performClick()
        idle()
        pickHsv(0, 100, 100)
        allViews(screen.window.decorView).filterIsInstance<Button>().single { it.text == "Speichern" }.performClick()
        // Saving returns result code 1 with the changed record; untouched entries keep the values
        // passed in.
        assertEquals(1, shadowOf(screen).resultCode)
        val saved = shadowOf(screen).resultIntent.getParcelableExtra<ColorRecord>("ColorRecord")!!
        assertEquals("#FFFF0000", saved.backgroundColorToolbar)
        assertEquals(record.backgroundColor, saved.backgroundColor)

        screen = Robolectric.buildActivity(ColorBackgroundAcitivty::class.java, intent).setup().get()
        // Cancel finishes with RESULT_CANCELED.
        allViews(screen.window.decorView).filterIsInstance<Button>().single { it.text == "Abbrechen" }.performClick()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
    }

    @Test
    fun colorInfoShowsTextColoursAndPaletteAndOkCloses() {
        val screen = Robolectric.buildActivity(ColorInfo::class.java).setup().get()
        val shown = allViews(screen.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }
        // Every text-colour name and palette name shows except the last of each list.
        assertTrue(shown.containsAll(ColorUtil.colorsTextRallayNames.dropLast(1) + ColorUtil.colorsNames.dropLast(1)))
        assertFalse(shown.contains(ColorUtil.colorsNames.last()))
        allViews(screen.window.decorView).filterIsInstance<Button>().single().performClick()
        assertTrue(screen.isFinishing)
    }
}
