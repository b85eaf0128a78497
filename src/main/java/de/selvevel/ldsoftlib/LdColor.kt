/*
 * An abstract activity base that themes its own window and the widgets passed to it, with every
 * color and mode read from a DispUtil created in onCreate. onCreate builds disp, copies its color
 * records, applies the stored theme before super.onCreate, then colors the system bars; every
 * getter and setter here delegates to disp, so none may run before onCreate. The set*Style methods
 * read the getters at call time and mostly derive foreground colors from a background through
 * ColorUtil.getTextColorForBackground, so widgets styled before a mode or accent change keep their
 * old colors until restyled.
 */
package de.selvevel.ldsoftlib

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout

abstract class LdColor: AppCompatActivity() {

    var colorButton = 0
    var colorList = 0
    var colorIcon = 0

    val colorArray: IntArray = IntArray(6)

    val iconTextFac = .85F

    lateinit var colorRecordLight: ColorRecord
    lateinit var colorRecordDark: ColorRecord
    private lateinit var colorRecordLight2: ColorRecord
    private lateinit var colorRecordDark2: ColorRecord

    /**
     * Assigned in onCreate; any getter or setter touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var disp: DispUtil

    /**
     * Colors the toolbar background, title and overflow icon from colorBackgroundToolbar.
     * supportActionBar is only non-null once a support action bar is set, so the home-button calls
     * are skipped otherwise.
     */
    fun setToolbarStyle(toolbar: Toolbar, showHomeButton: Boolean = false) {

        toolbar.setBackgroundColor(colorBackgroundToolbar)

        toolbar.setTitleTextColor(ColorUtil.getTextColorForBackground(colorBackgroundToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(showHomeButton)

        // MULTIPLY scales each icon pixel by the color, so white icon pixels take the contrast
        // color exactly while darker pixels stay darker.
        val icTint = PorterDuffColorFilter(ColorUtil.getTextColorForBackground(colorBackgroundToolbar), PorterDuff.Mode.MULTIPLY)
        val overflowIcon = toolbar.overflowIcon
        overflowIcon?.setColorFilter(icTint)

        if (showHomeButton) {
            // getIdentifier returns 0 when no drawable of that name exists in the package, and
            // then the default arrow is kept.
            val upArrow = resources.getIdentifier("abc_ic_ab_back_material", "drawable", packageName)
            if (upArrow != 0) {
                val arrow = ContextCompat.getDrawable(this, upArrow)
                arrow?.setColorFilter(icTint)
                if (arrow != null) {
                    supportActionBar?.setHomeAsUpIndicator(arrow)
                }
            }
        }
    }

    /**
     * Same steps as setToolbarStyle with the edit color, but the up button is always enabled and
     * its arrow is not recolored.
     */
    open fun setToolbarStyleEdit(toolbar: Toolbar) {

        toolbar.setBackgroundColor(colorBackgroundToolbarEdit)

        toolbar.setTitleTextColor(ColorUtil.getTextColorForBackground(colorBackgroundToolbarEdit))

        val icTint = PorterDuffColorFilter(ColorUtil.getTextColorForBackground(colorBackgroundToolbarEdit), PorterDuff.Mode.MULTIPLY)
        val overflowIcon = toolbar.overflowIcon
        overflowIcon?.setColorFilter(icTint)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    open fun setTabLayoutStyle(tabs: TabLayout) {

        tabs.setBackgroundColor(colorBackgroundTab)

        // Unselected tabs get the contrast color for the tab background; the selected tab and its
        // indicator both use colorAccentTab.
        tabs.setTabTextColors(ColorUtil.getTextColorForBackground(colorBackgroundTab), colorAccentTab)
        tabs.setSelectedTabIndicatorColor(colorAccentTab)
    }

    open fun setFabStyle(fab: FloatingActionButton, sizeMini: Boolean = false) {

        fab.setBackgroundTintList(ColorStateList.valueOf(colorBackgroundFp))

        fab.setColorFilter(ColorUtil.getTextColorForBackground(colorBackgroundFp))
        fab.setSize(if (sizeMini) FloatingActionButton.SIZE_MINI else FloatingActionButton.SIZE_NORMAL)
    }

    /**
     * The alpha applies to the whole button, icon included, not just to its background tint.
     */
    open fun setFabStyle(fab: FloatingActionButton, color: Int, alpha: Float, sizeMini: Boolean = false) {

        fab.setBackgroundTintList(ColorStateList.valueOf(color))

        fab.setColorFilter(ColorUtil.getTextColorForBackground(color))
        fab.alpha = alpha
        fab.setSize(if (sizeMini) FloatingActionButton.SIZE_MINI else FloatingActionButton.SIZE_NORMAL)
    }

    /**
     * Null buttons are ignored; the actual styling is left to disp.
     */
    open fun setButtonStyle(btn: Button?) {
        if (btn == null) return
        disp.setButtonStyle(btn)
    }

    /**
     * Empty hook for subclasses to override.
     */
    open fun setSpinnerStyle(sp: Spinner?) {}

    open fun setTextViewStyle(tv: TextView?) {
        tv?.setTextColor(ColorUtil.getTextColorForBackground(colorBackgroundInput))
    }

    open fun setNavViewStyle(navView: NavigationView?) {

        // Restyles only when DispUtil.isAndroid10() holds and the app is dark while the OS
        // dark-mode flag is off; in every other case the view keeps its theme colors.
        if (DispUtil.isAndroid10() && (!isDarkModeOs && isDark)) {
            navView?.setBackgroundColor(colorBackground)
            val stateList = this.colorStateList
            navView?.itemTextColor = stateList
            navView?.itemIconTintList = stateList
            navView?.foregroundTintList = stateList
        }
    }

    /**
     * Both rows map to colorText, so items get colorText whatever their state; the rows only set
     * the matching order.
     */
    private val colorStateList: ColorStateList
        get() {
            val colors = intArrayOf(
                    colorText,
                    colorText)

            val states = arrayOf(
                    intArrayOf(android.R.attr.state_focused),
                    intArrayOf(-android.R.attr.state_active)
            )

            return ColorStateList(states, colors)
        }

    /**
     * Rows are matched top-down, so a focused field takes colorAccent and the later rows can apply
     * only when unfocused. The tint is set only when toAccent is true, while the text color is
     * always set.
     */
    open fun setEditTextStyle(et: EditText?, toAccent: Boolean=false) {

            val colors = intArrayOf(
                    colorAccent,
                    Color.YELLOW,
                    Color.YELLOW,
                    Color.YELLOW)

            val states = arrayOf(
                    intArrayOf(android.R.attr.state_focused),
                    intArrayOf(-android.R.attr.state_multiline),
                    intArrayOf(-android.R.attr.state_checked),
                    intArrayOf(-android.R.attr.state_pressed)
            )

            val csl = ColorStateList(states, colors)

            if (toAccent) {
                et?.backgroundTintList = csl
            }
            et?.setTextColor(ColorUtil.getTextColorForBackground(colorBackgroundInput))
    }

    /**
     * Rows are tested in order: a disabled switch is gray even when checked, an enabled checked
     * one takes colorAccent, and the empty row catches the rest, e.g. enabled and unchecked gives
     * gray. Only the thumb is tinted, not the track.
     */
    open fun setSwitchStyle(sw: SwitchCompat?) {

        val colors = intArrayOf(
                Color.GRAY,
                colorAccent,
                Color.GRAY)

        val states = arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
        )

        val csl = ColorStateList(states, colors)

        sw?.setTextColor(ColorUtil.getTextColorForBackground(colorBackgroundInput))
        sw?.thumbTintList = csl
    }

    /**
     * Uses the same three-row table as setSwitchStyle, applied to the box itself.
     */
    open fun setCheckBoxStyle(cb: CheckBox?) {

        val colors = intArrayOf(
                Color.GRAY,
                colorAccent,
                Color.GRAY)

        val states = arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
        )

        cb?.buttonTintList = ColorStateList(states, colors)

        cb?.setTextColor(ColorUtil.getTextColorForBackground(colorBackgroundInput))
    }

    /**
     * ColorUtil's GRAY at C700 when disp is dark, at C300 otherwise.
     */
    val colorUnseleted: Int
        get() = if (disp.isDark()) ColorUtil.getColor(ColorUtil.GRAY, ColorUtil.C700)  else ColorUtil.getColor(ColorUtil.GRAY, ColorUtil.C300)

    val themeStyle: Int
        get() = this.disp.getThemeStyle()

    val colorBackground: Int
        get() = this.disp.getColorBackground()

    /**
     * disp.getColorDark() replaces the toolbar color only when all three hold: not modern, darker
     * toolbar on, dark mode on. For example not modern, darker toolbar on, light mode gives the
     * regular toolbar color.
     */
    val colorBackgroundToolbar: Int
        get() = if (!isModern && isDarkerToolbar && isDark) this.disp.getColorDark() else this.disp.getColorBackgroundToolbar()

    /**
     * Same three-condition rule as colorBackgroundToolbar, applied to the edit toolbar color.
     */
    val colorBackgroundToolbarEdit: Int
        get() = if (!isModern && isDarkerToolbar && isDark) this.disp.getColorDark() else this.disp.getColorBackgroundToolbarEdit()

    val colorBackgroundHeader: Int
        get() = this.disp.getColorBackgroundHeader()

    val colorBackgroundSpinner: Int
        get() = this.disp.getColorBackgroundSpinner()

    val colorBackgroundHeaderMain: Int
        get() = this.disp.getColorBackgroundHeaderMain()

    val colorBackgroundList: Int
        get() = this.disp.getColorBackgroundList()

    val colorBackgroundInput: Int
        get() = this.disp.getColorBackgroundInput()

    val colorBackgroundCard: Int
        get() = this.disp.getColorBackgroundCard()

    val colorBackgroundCardTitle: Int
        get() = this.disp.getColorBackgroundCardTitle()

    val colorBackgroundFp: Int
        get() = this.disp.getColorBackgroundFp()

    val colorBackgroundTab: Int
        get() = this.disp.getColorBackgroundTab()

    val colorBackgroundButton: Int
        get() = this.disp.getColorBackgroundButton()

    val colorTextBw: Int
        get() = this.disp.getTextColor()

    /**
     * Always equal to colorAccent.
     */
    val colorTextAccent: Int
        get() = colorAccent

    val colorText: Int
        get() = this.disp.getColorText()

    val colorUnselectedText: Int
        get() = this.disp.getColorUnselectedText()

    val colorTextHeader: Int
        get() = this.disp.getColorTextHeader()

    val colorTextRed: Int
        get() = this.disp.getColorTextRed()

    val colorTextGreen: Int
        get() = this.disp.getColorTextGreen()

    val colorTextOrange: Int
        get() = this.disp.getColorTextOrange()

    val colorTextBlue: Int
        get() = this.disp.getColorTextBlue()

    val colorTextWkst: Int
        get() = this.disp.getColorTextDeepPurple()

    /**
     * Follows colorBackgroundToolbar, darker-toolbar substitution included, and so also sets the
     * system bar colors in setMyColor.
     */
    val colorPrimaryDark: Int
        get() = colorBackgroundToolbar

    val colorAccent: Int
        get() = this.disp.getColorAccent()

    val colorAccentSecondary: Int
        get() = this.disp.getColorAccentSecondary()

    val colorAccentTab: Int
        get() = this.disp.getColorAccentTab()

    val color50: Int
        get() = this.disp.getColor50()

    val colorA100: Int
        get() = this.disp.getColorA100()

    val color100: Int
        get() = this.disp.getColor100()

    val color300: Int
        get() = this.disp.getColor300()

    val color900: Int
        get() = this.disp.getColor900()

    /**
     * Backed by disp's 800 shade, not a separate accent value.
     */
    val colorAccentDark: Int
        get() = this.disp.getColor800()

    val colorId: Int
        get() = this.disp.colorId

    val isDark: Boolean
        get() = this.disp.isDark()

    val isModern: Boolean
        get() = this.disp.isModern()

    val isTrans: Boolean
        get() = this.disp.isTrans()

    val isDarkModeOs: Boolean
        get() = this.disp.isDarkModeOs()

    val isDarkerToolbar: Boolean
        get() = this.disp.isDarkerToolbar()

    /**
     * Views already styled keep their colors; their set*Style method must run again to pick up the
     * new accent.
     */
    fun setNewAccentColor(color: Int) {
        this.disp.setColorAccent(color)
    }

    fun resetModern() {
        this.disp.resetModern()
    }

    fun setDefaultTheme(id: Int) {
        this.disp.setDefaultTheme(id)
    }

    fun initColors() {
        disp.initColors()
    }

    fun setDisplayMode(dark: Boolean, modern: Boolean=false) {
        disp.setDisplayMode(dark, modern)
    }

    fun setTransMode(b: Boolean) {
        this.disp.setTransMode(b)
    }

    fun setDarkModeOs(b: Boolean) { disp.setDarkModeAndroidOn(b)}

    fun setDarkerToolbar(b: Boolean) {
        this.disp.setDarkerToolbar(b)
    }

    fun isDarkMode10(activity: AppCompatActivity): Boolean {
        return DispUtil.isDarkMode10(activity)
    }

    /**
     * Chosen from disp.isDark() alone, independent of themeStyle.
     */
    fun getThemeStyleId(): Int {
        return if (disp.isDark()) R.style.AlertDialogThemeDark else R.style.AlertDialogTheme
    }

    /**
     * Applies disp's current theme; views already inflated are not restyled by it.
     */
    fun refreshTheme() {
        setTheme(themeStyle)
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and FLAG_TRANSLUCENT_STATUS cleared for the
     * bar colors below to take effect.
     */
    private fun setMyColor() {
        val win = this.window
        win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        // The check is strictly greater than O, so API 26 itself gets no bar colors, only 27 and
        // up.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            if (!isModern || isDark) {
                win.statusBarColor = colorBackgroundToolbar
                win.navigationBarColor = colorBackgroundToolbar
            } else {
                // modern light mode: transparent system bars with dark icons
                win.statusBarColor = Color.TRANSPARENT
                win.navigationBarColor = Color.TRANSPARENT

                // This assignment replaces any other systemUiVisibility flags already set on the
                // decor view.
                win.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
        }

        // The divider color exists from API 28: dark mode gets DKGRAY, modern light gets LTGRAY,
        // and non-modern light keeps the default.
        if (isModern || isDark) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                win.navigationBarDividerColor = if (isDark) Color.DKGRAY else Color.LTGRAY
            }
        }
    }

    /**
     * disp must exist before setTheme, and the theme is set before super.onCreate so it is in
     * place when the activity builds its decor; setMyColor runs last because it reads getters
     * backed by disp.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        this.disp = DispUtil(this)
        this.colorRecordLight = this.disp.colorRecordLight
        this.colorRecordDark = this.disp.colorRecordDark

        this.colorRecordLight2 = this.disp.colorRecordLight2
        this.colorRecordDark2 = this.disp.colorRecordDark2

        setTheme(DispUtil.getThemeStyle(this))
        super.onCreate(savedInstanceState)

        setMyColor()
    }
}
