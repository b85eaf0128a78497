/*
 * Collects the preference keys under which SettingActivity and the other activities store their
 * boolean options.
 */
package de.belronex.ldtaschengeld

class Settings {
    companion object {
        internal var S_SHOW_PLUS2 = "show_plus2"
        internal var S_SORT_ASC = "sort_asc"
        internal val S_CHOOSE = "choose"
        internal var S_YEAR = "show_year"
        internal val S_SCROLL = "scroll"
        internal val S_EURO = "euro"
        internal val DARK_MODE = "darkmode"
        internal var S_HIDE_PLUS = "hide_plus"
    }
}
