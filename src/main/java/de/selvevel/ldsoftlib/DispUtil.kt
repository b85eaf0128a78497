/*
 * Works out an activity's theme, colours and text styling from stored preferences, and applies
 * them to views. The companion picks the theme style and default text data before an instance
 * exists. The constructor reads the preference flags, builds four ColorRecord sets (light, dark,
 * modern light, modern dark), and then calls initColors. The settings methods persist a flag and
 * mirror it in a field, and every colour getter branches on isDark() and isModern() at call time.
 * The state lists are built once in initColors, so they keep the mode they were built in until
 * initColors runs again.
 */
package de.selvevel.ldsoftlib

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.TextViewCompat

/**
 * Everything is read through the activity passed in, which also serves as the preference context
 * and the source of configuration and resources.
 */
class DispUtil(val activity: AppCompatActivity) {

    companion object {
        /**
         * Preference key strings; several of these, such as the mode flags below, are read both by
         * the constructor and by the static getThemeStyle.
         */
        const val GRP_COLORS = "oldGroupColors"

        const val DARK_ACCENT_COLOR = "darkAccent"

        const val LIGHT_ACCENT_COLOR = "LightAccent"

        const val NUM_SHOW_COLORS = "NumShowColors"

        const val TRANSMODE = "btrans"
        const val MODERNMODE = "bmodern"
        const val DARKMODE = "bdarkmode"
        const val DARKMODE_OS_ON = "darkmodeOs" // Android 10
        const val DARKERTOOLBAR = "darkertoolbar"
        const val SHOW_COLORS = "showColors"
        const val LARGE_TEXT = "largeTextList"
        const val ColorTitles = "TitleColors"
        const val LARGE_TEXT2 = "largeTextList2"
        const val THEMECOLOR = "ithemeColor"
        const val COLORLIGHT = "iColorLight"

        const val OWN_TEXT_SIZE = "bownTextSize"

        /**
         * Indexes into myKeys and the default text table, so the order of the constants must match
         * both arrays position by position.
         */
        const val ID_CONTACT_NAME = 0
        const val ID_CONTACT_TEXT = 1
        const val ID_CONTACT_GRP = 2
        const val ID_GRP = 3
        const val ID_CAT = 4
        const val ID_GEB = 5
        const val ID_TEL = 6
        const val ID_TERMIN = 7
        const val ID_LIST_CONTACT = 8
        const val ID_LIST_INFO = 9
        const val ID_INFO_TEXT = 10
        const val ID_INFO_LBL = 11
        const val ID_INFO_EDIT = 12
        const val ID_INP_CONTACT_NAME = 13
        const val ID_INP_LBL = 14
        const val ID_INP_TEXT = 15
        const val ID_INP_EDIT = 16
        const val ID_INP_SWITCH = 17
        const val ID_FILTER = 18
        const val ID_ANZ = 19

        /**
         * Parallel to the default text table below, one entry per ID constant, with 20 entries in
         * each. Each key is also the preference key under which setText, getTextColor and
         * getTextData look for a stored "size;light;dark" string.
         */
        private val myKeys =
            arrayOf(
                "SIZE_C",
                "SIZE_C_TXT",
                "SIZE_C_GRP",
                "SIZE_GRP",
                "SIZE_CAT",
                "SIZE_GEB",
                "SIZE_TEL",
                "SIZE_TERMIN",
                "SIZE_TERMIN_C",
                "SIZE_TERMIN_I",
                "SIZE_INFO_T",
                "SIZE_INFO_L",
                "SIZE_INFO_E",
                "SIZE_INP_C",
                "SIZE_INP_L",
                "SIZE_INP_T",
                "SIZE_INP_E",
                "SIZE_INP_S",
                "SIZE_FILTER",
                "SIZE_BTN"
            )


        // each entry: text size;light color;dark color
        private val myValues =
            arrayOf(
                "25;#0D47A1;#4FC3F7",
                "16;#424242;#e0e0e0",
                "14;#1E88E5;#FFADB7AE",
                "18;#333333;#e0e0e0",
                "18;#FFA726;#FB8C00",
                "16;#B71C1C;#E57373",
                "16;#1E88E5;#1EB980",
                "16;#0D47A1;#039BE5",
                "25;#0D47A1;#4FC3F7",
                "16;#424242;#e0e0e0",
                "16;#424242;#e0e0e0",
                "14;#424242;#e0e0e0",  // lbl
                "16;#0D47A1;#039BE5", // editinfo
                "28;#0D47A1;#e0e0e0", // inp1
                "14;#424242;#e0e0e0",  // lbl
                "16;#424242;#e0e0e0", // input text
                "18;#0D47A1;#4FC3F7", // input edit
                "16;#222222;#e0e0e0", // input switch
                "16;#222222;#e0e0e0",// filter
                "16;#222222;#e0e0e0"// button
            )

        /**
         * Splits the built-in default for the id on ';'. For example id 0 gives size 25, light
         * "#0D47A1" and dark "#4FC3F7". An id outside 0..19 throws an index exception, and a
         * non-numeric size makes toInt throw.
         */
        fun getDefaultTextData(id: Int): TextData {
            val KEY = myKeys[id]
            val allVal = myValues[id]
            val myD = allVal.split(";")

            return TextData(id, KEY, "??", myD[0].toInt(), myD[1], myD[2])
        }

        /**
         * Static so that it can run before an instance exists. It reads the flags directly from
         * preferences rather than from an instance's fields.
         */
        fun getThemeStyle(activity: AppCompatActivity): Int {
            var i = R.style.AppTheme

            val bmodern: Boolean = PreferencesUtil.isPrefBoolean(activity, MODERNMODE, false)
            val bdarkModeOs: Boolean = PreferencesUtil.isPrefBoolean(activity, DARKMODE_OS_ON, false)
            val bdarkmode: Boolean = PreferencesUtil.isPrefBoolean(activity, DARKMODE, false)

            // On Android 10 and later, follow-system replaces the stored dark flag with the system
            // night mode. Modern then picks between the two modern styles, and a modern light
            // theme returns before the colour is looked at. Below Android 10 the modern flag has
            // no effect here.
            if (isAndroid10()) {
                val darkMode10 = isDarkMode10(activity)
                if (if (bdarkModeOs) darkMode10 else bdarkmode) return if (bmodern) R.style.AppThemeDarkModern else R.style.AppThemeDark
                if (bmodern) return R.style.AppThemeLightModern
            }
            // A missing theme colour is written back as BLUE, so later reads, including
            // AccentColorArr's, see a stored value.
            var iColorMain: Int = PreferencesUtil.getPrefInt(activity, THEMECOLOR, -1)

            if (iColorMain == -1) {
                iColorMain = ColorUtil.BLUE
                PreferencesUtil.setPrefInt(activity, THEMECOLOR, iColorMain)
            }


            // A colour that matches none of the branches keeps the plain AppTheme. With follow-system
            // on, the system said light above, so the stored dark flag does not count then.
            if (bdarkmode && !(isAndroid10() && bdarkModeOs)) {
                i = R.style.AppThemeDark
            } else if (iColorMain == ColorUtil.RED) {
                i = R.style.AppThemeRed
            } else if (iColorMain == ColorUtil.PINK) {
                i = R.style.AppThemePink
            } else if (iColorMain == ColorUtil.PURPLE) {
                i = R.style.AppThemePurple
            } else if (iColorMain == ColorUtil.DEEP_PURPLE) {
                i = R.style.AppThemeDeepPurple
            } else if (iColorMain == ColorUtil.INDIGO) {
                i = R.style.AppThemeIndigo
            } else if (iColorMain == ColorUtil.BLUE) {
                i = R.style.AppThemeBlue
            } else if (iColorMain == ColorUtil.LIGHT_BLUE) {
                i = R.style.AppThemeLightBlue
            } else if (iColorMain == ColorUtil.CYAN) {
                i = R.style.AppThemeCyan
            } else if (iColorMain == ColorUtil.TEAL) {
                i = R.style.AppThemeTeal
            } else if (iColorMain == ColorUtil.GREEN) {
                i = R.style.AppThemeGreen
            } else if (iColorMain == ColorUtil.YELLOW) {
                i = R.style.AppThemeYellow
            } else if (iColorMain == ColorUtil.ORANGE) {
                i = R.style.AppThemeOrange
            } else if (iColorMain == ColorUtil.DEEP_ORANGE) {
                i = R.style.AppThemeDeepOrange
            } else if (iColorMain == ColorUtil.GRAY) {
                i = R.style.AppThemeGray
            } else if (iColorMain == ColorUtil.BLUE_GRAY) {
                i = R.style.AppThemeBlueGray
            } else if (iColorMain == ColorUtil.LIGHT_GREEN) {
                i = R.style.AppThemeLightGreen
            } else if (iColorMain == ColorUtil.LIME) {
                i = R.style.AppThemeLime
            } else if (iColorMain == ColorUtil.AMBER) {
                i = R.style.AppThemeAmber
            } else if (iColorMain == ColorUtil.BROWN) {
                i = R.style.AppThemeBrown
            }  else if (iColorMain == ColorUtil.INVERS) {
                i = R.style.AppThemeDark
            }

            // Example: dark flag off and stored colour RED gives AppThemeRed, and stored INVERS
            // gives AppThemeDark.
            return i
        }


        /**
         * True from API level 29 (Q) upward.
         */
        fun isAndroid10(): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return true
            } else {
                return false
            }
        }

        /**
         * Only UI_MODE_NIGHT_YES counts as dark; undefined or any other masked value gives false.
         */
        fun isDarkMode10(activity: AppCompatActivity): Boolean {
            val currentNightMode: Int = activity.getResources().getConfiguration().uiMode
            when (currentNightMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_NO -> return false
                Configuration.UI_MODE_NIGHT_YES -> return true
                Configuration.UI_MODE_NIGHT_UNDEFINED -> return false
            }
            return false
        }
    }

    /**
     * Default 3, overwritten in init from NUM_SHOW_COLORS. The tab state list uses the 900 shade
     * only when this is at least 2.
     */
    var levelColorSystem: Int = 3
    val accentColorArr: AccentColorArr
    /**
     * These five flags mirror preferences and are written together with the preference by the
     * setters below.
     */
    private var transMode: Boolean
    private var modernMode: Boolean
    private var darkMode: Boolean
    private var darkModeOs: Boolean
    private var darkerToolbar: Boolean


    /**
     * Built by initColors from the mode and colour at that moment. They are null until init runs
     * and are not rebuilt by the setters.
     */
    var myColorStateList: ColorStateList? = null
    var myColorStateListFp: ColorStateList? = null
    var myColorStateListBottomNav: ColorStateList? = null
    var myColorStateListDrawler: ColorStateList? = null
    var myTabLayoutColorStateList: ColorStateList? = null
    var myColorStateListSwitch: ColorStateList? = null

    /**
     * Holds ColorUtil.INVERS while dark is chosen through setDefaultTheme. All the getColorNNN
     * shade getters read from it.
     */
    var colorId = -1    // main color
    /**
     * Last non-dark theme colour, used to restore the light theme when dark is switched off.
     */
    var colorLight = -1

    /**
     * The dark records always start from INVERS and the light ones from colorId. initColors then
     * replaces their contents with stored or default colours.
     */
    lateinit var colorRecordLight: ColorRecord
    lateinit var colorRecordDark: ColorRecord
    lateinit var colorRecordLight2: ColorRecord
    lateinit var colorRecordDark2: ColorRecord

    /**
     * Read from the ColorTitles preference, with the color_background_array string resource as the
     * default.
     */
    var backgroundColorTitles: String = ""


    /**
     * The order matters: accentColorArr and the mode flags must be set before initColors, because
     * building the state lists calls getColorAccent and isDark.
     */
    init {
        accentColorArr = AccentColorArr(activity)
        transMode = PreferencesUtil.isPrefBoolean(activity, TRANSMODE, false)
        modernMode = PreferencesUtil.isPrefBoolean(activity, MODERNMODE, false)
        darkMode = PreferencesUtil.isPrefBoolean(activity, DARKMODE, false)
        darkModeOs = PreferencesUtil.isPrefBoolean(activity, DARKMODE_OS_ON, false)
        darkerToolbar = PreferencesUtil.isPrefBoolean(activity, DARKERTOOLBAR, false)

        colorId = PreferencesUtil.getPrefInt(activity, THEMECOLOR, -1)
        // No stored theme colour is treated as a first start. The colour falls back to BLUE
        // without being stored here, and on Android 10+ with a dark system, follow-system is
        // switched on and persisted.
        if (colorId == -1) {
            colorId = ColorUtil.BLUE
            if (isAndroid10() && isDarkMode10(activity)) { // Default dark theme bei android 10
                darkModeOs = true
                PreferencesUtil.setPrefBoolean(activity, DARKMODE_OS_ON, darkModeOs)
             }
        }
        colorLight = PreferencesUtil.getPrefInt(activity, COLORLIGHT, ColorUtil.BLUE)
        levelColorSystem = PreferencesUtil.getPrefInt(activity, NUM_SHOW_COLORS, 3)

        colorRecordDark = ColorRecord(ColorRecord.COLORS_DARK, ColorUtil.INVERS)
        colorRecordLight = ColorRecord(ColorRecord.COLORS_LIGHT, colorId)

        colorRecordDark2 = ColorRecord(ColorRecord.COLORS_MODERN_DARK, ColorUtil.INVERS)
        colorRecordLight2 = ColorRecord(ColorRecord.COLORS_MODERN_LIGHT, colorId)

        backgroundColorTitles = PreferencesUtil.getPref(
            activity, ColorTitles,
            activity.getString(R.string.color_background_array)
        )


        // Runs last because it fills the lateinit-dependent records and the state lists from
        // everything read above.
        initColors()
    }

    // when changed base color reset modern colors
    fun resetModern() {
        // Resets the two modern records to their defaults for the current COLORLIGHT. It stores
        // each one under its record name, so the next loadDataLight2 or loadDataDark2 picks up the
        // defaults.
        colorLight = PreferencesUtil.getPrefInt(activity, COLORLIGHT, ColorUtil.BLUE)
        colorRecordDark2.initDark2()
        colorRecordLight2.initLight2(colorLight)
        PreferencesUtil.setPref(
            activity,
            colorRecordDark2.name,
            colorRecordDark2.getPreferenceString()
        )
        PreferencesUtil.setPref(
            activity,
            colorRecordLight2.name,
            colorRecordLight2.getPreferenceString()
        )
    }

    // load and init data
    private fun loadDataLight() {
        // A stored string longer than 40 characters is taken as saved colours; anything shorter
        // falls back to defaults built from colorLight. Loading also refreshes the colorLight
        // field.
        val d = PreferencesUtil.getPref(activity, ColorRecord.COLORS_LIGHT)

        colorLight = PreferencesUtil.getPrefInt(activity, COLORLIGHT, ColorUtil.BLUE)

        if (d.length > 40)
            colorRecordLight.setColors(d)
        else
            colorRecordLight.initLight(colorLight)
    }

    /**
     * Same rule as loadDataLight, for the modern light record.
     */
    private fun loadDataLight2() {
        colorLight = PreferencesUtil.getPrefInt(activity, COLORLIGHT, ColorUtil.BLUE)

        val d = PreferencesUtil.getPref(activity, ColorRecord.COLORS_MODERN_LIGHT)
        if (d.length > 40)
            colorRecordLight2.setColors(d)
        else
            colorRecordLight2.initLight2(colorLight)

    }


    /**
     * The dark loaders need no colour, because their defaults come from initDark and initDark2
     * alone.
     */
    private fun loadDataDark() {
        val d = PreferencesUtil.getPref(activity, ColorRecord.COLORS_DARK)
        if (d.length > 40)
            colorRecordDark.setColors(d)
        else
            colorRecordDark.initDark()
    }

    private fun loadDataDark2() {
        val d = PreferencesUtil.getPref(activity, ColorRecord.COLORS_MODERN_DARK)
        if (d.length > 40)
            colorRecordDark2.setColors(d)
        else
            colorRecordDark2.initDark2()
    }


    /**
     * Writes THEMECOLOR always, but COLORLIGHT only for a non-INVERS colour. Example: picking RED
     * stores RED in both; switching to dark stores INVERS as the theme, while COLORLIGHT stays RED
     * for the return to light.
     */
    fun setDefaultTheme(colorID: Int) {
        PreferencesUtil.setPrefInt(
            activity,
            THEMECOLOR,
            colorID
        )
        if (colorID != ColorUtil.INVERS)
            PreferencesUtil.setPrefInt(activity, COLORLIGHT, colorID)
        colorId = colorID
    }

    /**
     * Rebuilds the state lists from the current colorId and mode, resets the accent list, and
     * reloads all four records. Call it again after a mode or colour change to refresh the lists.
     */
    fun initColors() {

        // Fill a ColorStateList
        myColorStateList =   get_myColorStateList()
        myColorStateListFp = get_myColorStateListFp()
        myColorStateListBottomNav = get_myColorStateListBottomNav()
        myColorStateListDrawler = get_myColorStateListDrawler()
        myTabLayoutColorStateList = get_myTabLayoutColorStateList()

        myColorStateListSwitch = get_myColorStateListSwitch()

        accentColorArr.init()

        loadDataLight()
        loadDataDark()
        loadDataDark2()
        loadDataLight2()
    }

    /**
     * Chooses one of the four records by dark and modern. The id is a ColorRecord.CO_ index.
     */
    private fun getBackColor(id: Int): Int {

        if (isDark()) {
            if (isModern())
                return colorRecordDark2.getBackColor(id)
            else
                return colorRecordDark.getBackColor(id)
        } else if (isModern())
            return colorRecordLight2.getBackColor(id)
        else
            return colorRecordLight.getBackColor(id)

    }


    // ************************************************************************************************
    // Settings
    // ************************************************************************************************

    fun setDisplayMode(dark: Boolean, modern: Boolean = false) {

        // The record loaded depends on modernMode, which still holds the old value at this point.
        // Any explicit dark choice turns follow-system off in both the field and the preference.
        if (dark != darkMode) { // darkmode geändert
            PreferencesUtil.setPrefBoolean(activity, DARKMODE, dark)
            if (dark) {
                if (modernMode) loadDataDark2() else loadDataDark()
                setDefaultTheme(ColorUtil.INVERS)
            } else {
                if (modernMode) loadDataLight2() else loadDataLight()
                setDefaultTheme(colorLight)
            }
            darkMode = dark
            darkModeOs = false
            setDarkModeAndroidOn(false)
        }
        // isModern() still returns the old flag until the last line. isDark() here sees the dark
        // change made above. Example: light classic, then setDisplayMode(true, true) loads Dark,
        // then Dark2, and stores INVERS both times.
        if (modern != isModern()) {
            PreferencesUtil.setPrefBoolean(activity, MODERNMODE, modern)
            if (modern) {
                if (isDark()) {
                    loadDataDark2()
                    setDefaultTheme(ColorUtil.INVERS)
                } else {
                    loadDataLight2()
                    setDefaultTheme(colorLight)
                }
            } else {
                if (isDark()) {
                    loadDataDark()
                    setDefaultTheme(ColorUtil.INVERS)
                } else {
                    loadDataLight()
                    setDefaultTheme(colorLight)
                }
            }
        }
        modernMode = modern
    }

    /**
     * Each setter here persists the flag first and then updates the field that the getters below
     * return.
     */
    fun setTransMode(b: Boolean) {
        PreferencesUtil.setPrefBoolean(activity, TRANSMODE, b)
        transMode = b
    }


    fun setDarkModeAndroidOn(b: Boolean) {
        PreferencesUtil.setPrefBoolean(activity, DARKMODE_OS_ON, b)
        darkModeOs = b
    }

    fun setDarkerToolbar(b: Boolean) {
        PreferencesUtil.setPrefBoolean(activity, DARKERTOOLBAR, b)
        darkerToolbar = b
    }


    fun isTrans(): Boolean {
        return transMode
    }

    fun isDarkerToolbar(): Boolean {
        return darkerToolbar
    }

    fun isDarkModeOs(): Boolean {
        return darkModeOs
    }


//  ***************************************************************************************************
// get colors isModern
// **************************************************************************************************

    fun getColor(item: Int): Int {
        return ColorUtil.getColor(colorId, item)
    }


    fun getThemeStyle(): Int {
        return DispUtil.getThemeStyle(activity)
    }

    /**
     * The accent slot is chosen from isDark() and modernMode; see AccentColorArr for the slot
     * numbering.
     */
    fun getColorAccent(): Int {
        return accentColorArr.getAccentColor(isDark(), modernMode)
    }

    fun setColorAccent(iColor: Int) {
        accentColorArr.setAccentColor(isDark(), modernMode, iColor)
    }

    fun getColorAccentSecondary(): Int {
        return accentColorArr.getAccentColorSecondary(isDark(), modernMode)
    }

    fun setColorAccentSecondary(iColor: Int) {
        accentColorArr.setAccentColorSecondary(isDark(), modernMode, iColor)
    }

    /**
     * Dark modern always gives TEAL 500 and ignores the stored tab slot.
     */
    fun getColorAccentTab(): Int {
        if (isDark() && modernMode) {
            return ColorUtil.getColor(ColorUtil.TEAL, ColorUtil.C500)
        }
        return accentColorArr.getAccentColorTab(isDark(), modernMode)
    }

    fun setColorAccentTab(iColor: Int) {
        accentColorArr.setAccentColorTab(isDark(), modernMode, iColor)
    }


    fun getColor50(): Int {
        return ColorUtil.getColor(colorId, ColorUtil.C50)
    }

    fun getColor100(): Int {
        return ColorUtil.getColor(colorId, ColorUtil.C100)
    }

    fun getColor200(): Int {
        return ColorUtil.getColor(colorId, ColorUtil.C200)
    }

    fun getColor300(): Int {
        return ColorUtil.getColor(colorId, ColorUtil.C300)
    }

    fun getColor400(): Int {
        return ColorUtil.getColor(colorId, ColorUtil.C400)
    }

    fun getColor500(): Int {
        return ColorUtil.getColor(colorId, ColorUtil.C500)
    }

    fun getColor600(): Int {
        return ColorUtil.getColor(colorId, ColorUtil.C600)
    }

    fun getColor700(): Int {
        return ColorUtil.getColor(colorId, ColorUtil.C700)
    }

    fun getColor800(): Int {
        return ColorUtil.getColor(colorId, ColorUtil.C800)
    }

    fun getColor900(): Int {
        return ColorUtil.getColor(colorId, ColorUtil.C900)
    }

    fun getColorA100(): Int {
        return ColorUtil.getColor(colorId, ColorUtil.CA100)
    }

    fun getColorA200(): Int {
        return ColorUtil.getColor(colorId, ColorUtil.CA200)
    }

    fun getColorA400(): Int {
        return ColorUtil.getColor(colorId, ColorUtil.CA400)
    }

    fun getColorA700(): Int {
        return ColorUtil.getColor(colorId, ColorUtil.CA700)
    }

    fun getColorDark(): Int {
        return ColorUtil.getColor(colorId, ColorUtil.CDARK)
    }

    /**
     * Dark gives white; otherwise ColorUtil.getTextColorBW decides from the 600 shade of the theme
     * colour.
     */
    fun getTextColor(): Int {
        if (isDark())
            return Color.WHITE
        return ColorUtil.getTextColorBW(colorId, ColorUtil.C600)
    }

    fun getTextColorGray(): Int {
        if (isDark())
            return Color.LTGRAY
        return Color.DKGRAY
    }


    fun getTextColorHeader(): Int {
        if (isDark())
            return Color.WHITE
        return ColorUtil.getTextColorBW(colorId, ColorUtil.C600)
    }

    fun getTextColorButton(): Int {
        if (isDark())
            return Color.BLACK
        return ColorUtil.getTextColorBW(colorId, ColorUtil.C600)
    }

    /**
     * A lighter green (300) on dark backgrounds, a darker green (800) on light ones.
     */
    fun getColorGpsFound(): Int {
        if (isDark())
            return ColorUtil.getColor(ColorUtil.GREEN, ColorUtil.C300)
        else
            return ColorUtil.getColor(ColorUtil.GREEN, ColorUtil.C800)
    }

    fun getColorGpsNotFound(): Int {
        return if (isDark()) {
            Color.DKGRAY
        } else {
            Color.LTGRAY
        }
    }


// dark


    fun isDark(): Boolean {
        if (isAndroid10() && isDarkModeOs()) {
            return isDarkMode10(activity)
        }
        return darkMode
    }

    fun isModern(): Boolean {
        return modernMode
    }


    // ****** Hintergrund colors

    fun getColorBackground(): Int {
        // Each background getter passes one ColorRecord index to getBackColor, which picks the
        // record for the current mode.
        return getBackColor(ColorRecord.CO_BACKGROUND)
    }

    fun getColorBackgroundToolbar(): Int {
        return getBackColor(ColorRecord.CO_BACKGROUND_TOOLBAR)
    }

    fun getColorBackgroundToolbarEdit(): Int {
        return getBackColor(ColorRecord.CO_BACKGROUND_TOOLBAR_EDIT)
    }

    fun getColorBackgroundHeader(): Int {
        return getBackColor(ColorRecord.CO_BACKGROUND_HEADER)
    }

    fun getColorBackgroundSpinner(): Int {
        return getBackColor(ColorRecord.CO_BACKGROUND_SPINNER)
    }

    fun getColorBackgroundHeaderMain(): Int {
        return getBackColor(ColorRecord.CO_BACKGROUND_HEADER_MAIN)
    }

    fun getColorBackgroundList(): Int {
        return getBackColor(ColorRecord.CO_BACKGROUND_LIST)
    }

    fun getColorBackgroundInput(): Int {
        return getBackColor(ColorRecord.CO_BACKGROUND_EDIT)
    }

    fun getColorBackgroundCard(): Int {
        return getBackColor(ColorRecord.CO_BACKGROUND_CARD)
    }

    fun getColorBackgroundCardTitle(): Int {
        return getBackColor(ColorRecord.CO_BACKGROUND_CARD_TITLE)
    }

    fun getColorBackgroundFp(): Int {
        return getBackColor(ColorRecord.CO_BACKGROUND_FP)
    }


    fun getColorBackgroundTab(): Int {
        return getBackColor(ColorRecord.CO_BACKGROUND_TABLAYOUT)
    }

    fun getColorBackgroundButton(): Int {
        return getBackColor(ColorRecord.CO_BACKGROUND_BUTTON)
    }

    // ************************************************************************************************/
    private fun get_myColorStateList(): ColorStateList? {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )
        val colors = intArrayOf(
            getColorA100(),
            Color.GRAY,
            getColorA100()
        )

        return ColorStateList(states, colors)
    }


    private fun get_myColorStateListFp(): ColorStateList? {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )
        // The accent is read once, so this list keeps the accent of the moment initColors ran.
        val cc = getColorAccent()
        val colors = intArrayOf(
            cc,
            cc,
            cc
        )
        return ColorStateList(states, colors)
    }

    private fun get_myColorStateListSwitch(): ColorStateList? {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )
        val cc = getColorAccent()
        val colors = intArrayOf(
            cc,
            Color.GRAY
        )
        return ColorStateList(states, colors)
    }


    /**
     * The A100 shade in light mode; in dark mode, the accent replaces it.
     */
    private fun get_myColorStateListBottomNav(): ColorStateList? {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )

        var cc = getColorA100()
        if (isDark()) cc = getColorAccent()

        val colors = intArrayOf(
            cc,
            Color.GRAY,
            cc
        )

        return ColorStateList(states, colors)
    }


    private fun get_myColorStateListDrawler(): ColorStateList? {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_pressed)
        )

        var cc = getColorA100()
        if (isDark()) cc = getColorAccent()

        val colors = intArrayOf(
            cc,
            Color.GRAY,
            cc,
            cc
        )

        return ColorStateList(states, colors)
    }


    /**
     * Black unless at least two colour levels are enabled and colorId is non-zero, in which case
     * the 900 shade marks the selected tab.
     */
    private fun get_myTabLayoutColorStateList(): ColorStateList? {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_selected),
            intArrayOf(-android.R.attr.state_selected)
        )
        var cc = Color.BLACK   // opak
        if (levelColorSystem >= 2 && colorId != 0) cc = getColor900() // focus selected

        val colors = intArrayOf(
            cc,
            Color.GRAY, // als ob nicht selected
            cc
        )
        return ColorStateList(states, colors)
    }


    /**
     * The argument is only the value returned when OWN_TEXT_SIZE has never been stored; it is not
     * the current dark state.
     */
    fun isOwnText(isDark: Boolean = false): Boolean {
        return PreferencesUtil.isPrefBoolean(activity, OWN_TEXT_SIZE, isDark)
    }


    // sets also color
    private fun setText(tv: TextView, id: Int) {
        // Ids beyond the table are ignored; negative ids are not checked here, so callers only
        // pass a type that is 0 or more. The stored string wins over the default, and it is
        // applied only when it splits into exactly three parts. Example: "16;#424242;#e0e0e0" in
        // dark mode gives 16sp and "#e0e0e0". A malformed colour makes parseColor throw.
        if (id >= myKeys.size) return
        val KEY = myKeys[id]
        val allVal = myValues[id]
        val s = PreferencesUtil.getPref(activity, KEY, allVal)
        val myD = s.split(";")
        if (myD.size == 3) {
            tv.setTextSize(myD[0].toFloat())
            val color = myD[if (isDark()) 2 else 1]
            tv.setTextColor(Color.parseColor(color))
        }
    }

    /**
     * Unlisted ids, including the default -1, get the medium appearance.
     */
    fun getStyle(id: Int): Int {
        when (id) {
            ID_CONTACT_NAME, ID_LIST_CONTACT, ID_INP_CONTACT_NAME -> return R.style.TextAppearanceLarge
            ID_CONTACT_GRP, ID_INFO_LBL, ID_INP_LBL -> return R.style.TextAppearanceSmall
            else -> return R.style.TextAppearanceMedium
        }
    }

    /**
     * With own text on, only the stored size and colour apply, and nothing at all changes when no
     * type is given. Otherwise the appearance is applied, with white text in dark mode and the
     * accent in light mode.
     */
    fun setEditTextStyle(tv: EditText, type: Int = -1) {

        if (isOwnText(false)) {
            if (type >= 0) {
                setText(tv, type)
            }
            return
        }

        TextViewCompat.setTextAppearance(tv, getStyle(type))

        if (isDark()) {
            tv.setTextColor(Color.WHITE)
        } else {
            tv.setTextColor(getColorAccent())
        }
    }

    fun setTextViewStyle(tv: TextView, type: Int = -1) {

        if (isOwnText()) {
            if (type >= 0) {
                setText(tv, type)
            }
            return
        }

        // The appearance is applied before the colour so that the explicit colour below overrides
        // the colour from the style.
        TextViewCompat.setTextAppearance(tv, getStyle(type))

        if (isDark()) {
            when (type) {
                ID_CAT -> tv.setTextColor(ColorUtil.getColor(ColorUtil.YELLOW, ColorUtil.C900))
                ID_GEB -> tv.setTextColor(ColorUtil.getColor(ColorUtil.RED, ColorUtil.C300))
                ID_TEL -> tv.setTextColor(
                    ColorUtil.getColor(
                        ColorUtil.BLUE,
                        ColorUtil.C300
                    )
                )
                ID_TERMIN -> tv.setTextColor(ColorUtil.getColor(ColorUtil.BLUE, ColorUtil.C300))
                ID_CONTACT_GRP -> tv.setTextColor(ColorUtil.getColor(ColorUtil.BLUE, ColorUtil.C300))
                else -> tv.setTextColor(Color.WHITE)
            }
        } else {
            // ID_CONTACT_GRP has its own colour only in dark mode; in light mode it falls to
            // black.
            when (type) {
                ID_CAT -> tv.setTextColor(ColorUtil.getColor(ColorUtil.YELLOW, ColorUtil.C800))
                ID_GEB -> tv.setTextColor(ColorUtil.getColor(ColorUtil.RED, ColorUtil.C900))
                ID_TEL -> tv.setTextColor(ColorUtil.getColor(ColorUtil.BLUE, ColorUtil.C900))
                ID_TERMIN -> tv.setTextColor(ColorUtil.getColor(ColorUtil.BLUE, ColorUtil.C900))
                else -> tv.setTextColor(Color.BLACK)    // black for all
            }
        }
    }

    // sets  style
    fun setSwitchStyle(tv: SwitchCompat) {

        // setText applies the stored size, but the line after it overrides the stored colour, so
        // only the size from the ID_INP_SWITCH entry takes effect here.
        if (isOwnText()) {
            setText(tv, ID_INP_SWITCH)
            if (isDark()) tv.setTextColor(Color.WHITE) else tv.setTextColor(Color.BLACK)
            if (isDark()) {
                tv.setThumbTintList(myColorStateListSwitch)
            }
            return
        }

        TextViewCompat.setTextAppearance(tv, getStyle(ID_INP_SWITCH))

        if (isDark()) {
            tv.setTextColor(Color.WHITE)
            tv.setThumbTintList(myColorStateListSwitch)
        } else {
            tv.setTextColor(Color.BLACK)
        }
    }

    fun setSpinnerStyle(spinner: Spinner) {
        // Spinners are only changed when own text and dark mode are both on; in every other case
        // this method does nothing.
        if (isOwnText() && isDark()) {
            spinner.setBackgroundColor(getColorAccent())
        }
    }

    /**
     * Transparent mode takes precedence over modern. In modern mode, dark uses the record's button
     * background and light uses the accent_blue resource; in classic mode, dark uses accent_dark
     * and light uses the record. The text colour is derived from whichever background was chosen.
     */
    fun setButtonStyle(tv: Button) {
        TextViewCompat.setTextAppearance(tv, getStyle(ID_INP_SWITCH))

        if (isTrans()) {
            tv.setBackgroundColor(Color.TRANSPARENT)
            tv.setTextColor(getColorAccent())
            tv.setTextSize(18f)
        } else if (isModern()) {
            var bkc = getColorBackgroundButton()
            if (!isDark())
                bkc = activity.getColor(R.color.accent_blue)
            tv.setBackgroundColor(bkc)
            tv.setTextColor(ColorUtil.getTextColorForButton(bkc))
        } else {
            var bkc = activity.getColor(R.color.accent_dark)
            if (!isDark())
                bkc = getColorBackgroundButton()
            tv.setBackgroundColor(bkc)
            tv.setTextColor(ColorUtil.getTextColorForButton(bkc))
        }
    }

    fun setButtonStyle(tv: ImageButton) {
        tv.setBackgroundColor(getColorAccent())
    }

    /**
     * With own text on, a stored or default "size;light;dark" string supplies the colour; a string
     * that does not have three parts falls through to the fixed colours. The index is not
     * bounds-checked, so an id outside 0..19 throws.
     */
    fun getTextColor(idx: Int): Int {
        if (isOwnText(false)) {
            val KEY = myKeys[idx]
            val allVal = myValues[idx]
            val s = PreferencesUtil.getPref(activity, KEY, allVal)
            val myD = s.split(";")
            if (myD.size == 3) {
                return Color.parseColor(myD[if (isDark()) 2 else 1])
            }
        }
        if (isDark()) {
            if (idx == ID_FILTER) return getColorAccent()
            return Color.WHITE
        }
        return Color.BLACK
    }

    /**
     * A stored string without exactly three parts gives the fallback of size 12 with "eeeeee" and
     * "222222". A non-numeric size still throws in toInt.
     */
    fun getTextData(id: Int): TextData {

        val KEY = myKeys[id]
        val allVal = PreferencesUtil.getPref(activity, KEY, myValues[id])
        val myD = allVal.split(";")

        if (myD.size == 3) {
            return TextData(
                id,
                KEY,
                "??",
                myD[0].toInt(),
                myD[1],
                myD[2]
            )
        }

        return TextData(
            id,
            KEY,
            "??",
            12,
            "eeeeee",
            "222222"
        )
    }


    /**
     * The 300 shade on dark and the 900 shade on light, for the colour family given. The named
     * getColorText* methods below pass one family each.
     */
    private fun getTextColorHelper(i: Int): Int {
        return if (isDark()) {
            ColorUtil.getColor(i, ColorUtil.C300)
        } else {
            ColorUtil.getColor(i, ColorUtil.C900)
        }
    }

    fun getColorText(): Int {
        return if (isDark()) {
            ColorUtil.getColor(ColorUtil.GRAY, ColorUtil.C50)
        } else {
            ColorUtil.getColor(ColorUtil.GRAY, ColorUtil.C800)
        }
    }

    fun getColorUnselectedText(): Int {
        return if (isDark()) {
            ColorUtil.getColor(ColorUtil.GRAY, ColorUtil.C600)
        } else {
            ColorUtil.getColor(ColorUtil.GRAY, ColorUtil.C300)
        }
    }


    fun getColorTextGreen(): Int {
        return getTextColorHelper(ColorUtil.GREEN)
    }

    fun getColorTextBlue(): Int {
        return getTextColorHelper(ColorUtil.BLUE)
    }

    fun getColorTextOrange(): Int {
        return getTextColorHelper(ColorUtil.ORANGE)
    }

    fun getColorTextRed(): Int {
        return getTextColorHelper(ColorUtil.RED)
    }

    fun getColorTextDeepPurple(): Int {
        return getTextColorHelper(ColorUtil.DEEP_PURPLE)
    }


    fun getColorTextHeader(): Int {
        return if (isDark()) {
            Color.WHITE
        } else {
            Color.BLACK
        }
    }


    // accent colors are different depending on isDark, isModern
    class AccentColorArr(val activity: AppCompatActivity) {
        private val themeNumber: Int
        var list: MutableList<String>
        var list2: MutableList<String>
        // The tab accent has slots of its own, so setting it leaves the main accent alone.
        private val listTab: MutableList<String>

        private val listDef: MutableList<String>
        private val listDef2: MutableList<String>


        init {

            // Read once here, so a theme change made later does not alter the defaults until a new
            // instance is built.
            themeNumber = PreferencesUtil.getPrefInt(activity, THEMECOLOR, ColorUtil.BLUE)

            // Slots 0 and 1 take the theme's A400 shade; slots 2 and 3 are fixed colour strings.
            listDef = mutableListOf<String>(
                ColorUtil.colorSystem[themeNumber][ColorUtil.CA400],
                ColorUtil.colorSystem[themeNumber][ColorUtil.CA400],
                "#AA1E88E5",
                "#CCF57F17"
            )
            // The secondary defaults use the 400 shade for light classic and the 800 shade for
            // dark classic.
            listDef2 = mutableListOf<String>(
                ColorUtil.colorSystem[themeNumber][ColorUtil.C400],
                ColorUtil.colorSystem[themeNumber][ColorUtil.C800],
                "#AA1E88E5",
                "#CCF57F17"
            )

            list = listDef
            list2 = listDef2
            // A separate copy, so that writes to listTab never reach listDef or list.
            listTab = listDef.toMutableList()

        }

        /**
         * Writes the one slot, then persists all four slots joined by ';' under COLORS_ACCENT,
         * which is the format getAccentColor expects back.
         */
        fun setAccentColor(isDark: Boolean, isModern: Boolean, newColor: Int) {
            var ii = if (isDark) 1 else 0
            if (isModern)
                ii += 2
            list[ii] = ColorUtil.getColorString(newColor)

            val slots = list[0] + ";" + list[1] + ";" + list[2] + ";" + list[3]

            PreferencesUtil.setPref(activity, ColorRecord.COLORS_ACCENT, slots)
        }

        fun getAccentColor(isDark: Boolean, isModern: Boolean): Int {
            var ii = if (isDark) 1 else 0
            if (isModern)
                ii += 2

            // A stored four-part string overrides the in-memory slot. Example: stored "a;b;c;d"
            // read as dark modern (index 3) gives "d". parseColor throws on a malformed entry.
            var aColor = list[ii]
            val slots = PreferencesUtil.getPref(activity, ColorRecord.COLORS_ACCENT)  // for no uservalues
            if (slots.split(";").size == 4) aColor = slots.split(";")[ii]

            return Color.parseColor(aColor)
        }

        /**
         * Kept only in memory; nothing is persisted, so the tab accent resets with each new
         * instance.
         */
        fun setAccentColorTab(isDark: Boolean, isModern: Boolean, newColor: Int) {
            var ii = if (isDark) 1 else 0
            if (isModern)
                ii += 2
            listTab[ii] = ColorUtil.getColorString(newColor)
        }

        fun getAccentColorTab(isDark: Boolean, isModern: Boolean): Int {
            var ii = if (isDark) 1 else 0
            if (isModern)
                ii += 2
            val aColor = listTab[ii]
            // Light classic always gives white, whatever the slot holds.
            if (isDark || isModern)
                return Color.parseColor(aColor)
            else return Color.WHITE
        }


        /**
         * Does nothing; the secondary accent always comes from list2, which this class only fills
         * in its constructor.
         */
        fun setAccentColorSecondary(isDark: Boolean, isModern: Boolean, newColor: Int) {
            // no update
        }

        fun getAccentColorSecondary(isDark: Boolean, isModern: Boolean): Int {
            var ii = if (isDark) 1 else 0
            if (isModern)
                ii += 2
            val aColor = list2[ii]
            return Color.parseColor(aColor)
        }


        /**
         * Called from initColors to point list back at listDef.
         */
        fun init() {
            list = listDef
        }
    }

}
