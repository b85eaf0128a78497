package de.selvevel.ldsoftlib

import android.graphics.Color

/**
 * The Material Design colour palette as "#RRGGBB" strings, indexed [colour][shade], and the text
 * colours that stay readable on them. Brown, gray and blue gray have no accent shades; their
 * CA100 to CA700 repeat C100, C200, C400 and C700. CDARK is C900 darkened to 60 %. INVERS is the
 * gray scale turned round for the dark theme: C50 is the darkest, C900 the lightest.
 */
object ColorUtil {
    const val RED = 0
    const val PINK = 1
    const val PURPLE = 2
    const val DEEP_PURPLE = 3
    const val INDIGO = 4
    const val BLUE = 5
    const val LIGHT_BLUE = 6
    const val CYAN = 7
    const val TEAL = 8
    const val GREEN = 9
    const val LIGHT_GREEN = 10
    const val LIME = 11
    const val YELLOW = 12
    const val AMBER = 13
    const val ORANGE = 14
    const val DEEP_ORANGE = 15
    const val BROWN = 16
    const val GRAY = 17
    const val BLUE_GRAY = 18
    const val INVERS = 19

    const val C50 = 0
    const val C100 = 1
    const val C200 = 2
    const val C300 = 3
    const val C400 = 4
    const val C500 = 5
    const val C600 = 6
    const val C700 = 7
    const val C800 = 8
    const val C900 = 9
    const val CA100 = 10
    const val CA200 = 11
    const val CA400 = 12
    const val CA700 = 13
    const val CDARK = 14

    val colorSystem: Array<Array<String>> = arrayOf(
        arrayOf("#FFEBEE", "#FFCDD2", "#EF9A9A", "#E57373", "#EF5350", "#F44336", "#E53935", "#D32F2F", "#C62828", "#B71C1C", "#FF8A80", "#FF5252", "#FF1744", "#D50000", "#6D1010"), // RED
        arrayOf("#FCE4EC", "#F8BBD0", "#F48FB1", "#F06292", "#EC407A", "#E91E63", "#D81B60", "#C2185B", "#AD1457", "#880E4F", "#FF80AB", "#FF4081", "#F50057", "#C51162", "#51082F"), // PINK
        arrayOf("#F3E5F5", "#E1BEE7", "#CE93D8", "#BA68C8", "#AB47BC", "#9C27B0", "#8E24AA", "#7B1FA2", "#6A1B9A", "#4A148C", "#EA80FC", "#E040FB", "#D500F9", "#AA00FF", "#2C0C54"), // PURPLE
        arrayOf("#EDE7F6", "#D1C4E9", "#B39DDB", "#9575CD", "#7E57C2", "#673AB7", "#5E35B1", "#512DA8", "#4527A0", "#311B92", "#B388FF", "#7C4DFF", "#651FFF", "#6200EA", "#1D1057"), // DEEP_PURPLE
        arrayOf("#E8EAF6", "#C5CAE9", "#9FA8DA", "#7986CB", "#5C6BC0", "#3F51B5", "#3949AB", "#303F9F", "#283593", "#1A237E", "#8C9EFF", "#536DFE", "#3D5AFE", "#304FFE", "#0F154B"), // INDIGO
        arrayOf("#E3F2FD", "#BBDEFB", "#90CAF9", "#64B5F6", "#42A5F5", "#2196F3", "#1E88E5", "#1976D2", "#1565C0", "#0D47A1", "#82B1FF", "#448AFF", "#2979FF", "#2962FF", "#072A60"), // BLUE
        arrayOf("#E1F5FE", "#B3E5FC", "#81D4FA", "#4FC3F7", "#29B6F6", "#03A9F4", "#039BE5", "#0288D1", "#0277BD", "#01579B", "#80D8FF", "#40C4FF", "#00B0FF", "#0091EA", "#00345D"), // LIGHT_BLUE
        arrayOf("#E0F7FA", "#B2EBF2", "#80DEEA", "#4DD0E1", "#26C6DA", "#00BCD4", "#00ACC1", "#0097A7", "#00838F", "#006064", "#84FFFF", "#18FFFF", "#00E5FF", "#00B8D4", "#00393C"), // CYAN
        arrayOf("#E0F2F1", "#B2DFDB", "#80CBC4", "#4DB6AC", "#26A69A", "#009688", "#00897B", "#00796B", "#00695C", "#004D40", "#A7FFEB", "#64FFDA", "#1DE9B6", "#00BFA5", "#002E26"), // TEAL
        arrayOf("#E8F5E9", "#C8E6C9", "#A5D6A7", "#81C784", "#66BB6A", "#4CAF50", "#43A047", "#388E3C", "#2E7D32", "#1B5E20", "#B9F6CA", "#69F0AE", "#00E676", "#00C853", "#103813"), // GREEN
        arrayOf("#F1F8E9", "#DCEDC8", "#C5E1A5", "#AED581", "#9CCC65", "#8BC34A", "#7CB342", "#689F38", "#558B2F", "#33691E", "#CCFF90", "#B2FF59", "#76FF03", "#64DD17", "#1E3F12"), // LIGHT_GREEN
        arrayOf("#F9FBE7", "#F0F4C3", "#E6EE9C", "#DCE775", "#D4E157", "#CDDC39", "#C0CA33", "#AFB42B", "#9E9D24", "#827717", "#F4FF81", "#EEFF41", "#C6FF00", "#AEEA00", "#4E470D"), // LIME
        arrayOf("#FFFDE7", "#FFF9C4", "#FFF59D", "#FFF176", "#FFEE58", "#FFEB3B", "#FDD835", "#FBC02D", "#F9A825", "#F57F17", "#FFFF8D", "#FFFF00", "#FFEA00", "#FFD600", "#934C0D"), // YELLOW
        arrayOf("#FFF8E1", "#FFECB3", "#FFE082", "#FFD54F", "#FFCA28", "#FFC107", "#FFB300", "#FFA000", "#FF8F00", "#FF6F00", "#FFE57F", "#FFD740", "#FFC400", "#FFAB00", "#994200"), // AMBER
        arrayOf("#FFF3E0", "#FFE0B2", "#FFCC80", "#FFB74D", "#FFA726", "#FF9800", "#FB8C00", "#F57C00", "#EF6C00", "#E65100", "#FFD180", "#FFAB40", "#FF9100", "#FF6D00", "#8A3000"), // ORANGE
        arrayOf("#FBE9E7", "#FFCCBC", "#FFAB91", "#FF8A65", "#FF7043", "#FF5722", "#F4511E", "#E64A19", "#D84315", "#BF360C", "#FF9E80", "#FF6E40", "#FF3D00", "#DD2C00", "#722007"), // DEEP_ORANGE
        arrayOf("#EFEBE9", "#D7CCC8", "#BCAAA4", "#A1887F", "#8D6E63", "#795548", "#6D4C41", "#5D4037", "#4E342E", "#3E2723", "#D7CCC8", "#BCAAA4", "#8D6E63", "#5D4037", "#251715"), // BROWN
        arrayOf("#FAFAFA", "#F5F5F5", "#EEEEEE", "#E0E0E0", "#BDBDBD", "#9E9E9E", "#757575", "#616161", "#424242", "#212121", "#F5F5F5", "#EEEEEE", "#BDBDBD", "#616161", "#131313"), // GRAY
        arrayOf("#ECEFF1", "#CFD8DC", "#B0BEC5", "#90A4AE", "#78909C", "#607D8B", "#546E7A", "#455A64", "#37474F", "#263238", "#CFD8DC", "#B0BEC5", "#78909C", "#455A64", "#161E21"), // BLUE_GRAY
        arrayOf("#212121", "#424242", "#616161", "#757575", "#9E9E9E", "#BDBDBD", "#E0E0E0", "#EEEEEE", "#F5F5F5", "#FAFAFA", "#303030", "#3C3C3C", "#484848", "#545454", "#121212") // INVERS
    )

    // The last entry, INVERS, is no palette colour, so the palette screens leave it out.
    val colorsNames = listOf(
        "Red", "Pink", "Purple", "Deep Purple", "Indigo", "Blue", "Light Blue", "Cyan", "Teal",
        "Green", "Light Green", "Lime", "Yellow", "Amber", "Orange", "Deep Orange", "Brown", "Gray",
        "Blue Gray", "Invers"
    )

    val colorItemNames = listOf("50", "100", "200", "300", "400", "500", "600", "700", "800", "900")

    // Text colours for a black background; the last one, black itself, is not shown.
    val colorsTextRallay = listOf(
        "#FFFFFF", "#E0E0E0", "#FFF176", "#FFD54F", "#FFB74D", "#E57373", "#F06292", "#BA68C8",
        "#64B5F6", "#4DD0E1", "#81C784", "#000000"
    )
    val colorsTextRallayNames = listOf(
        "White", "Gray", "Yellow", "Amber", "Orange", "Red", "Pink", "Purple", "Blue", "Cyan",
        "Green", "Black"
    )

    /**
     * The names of all shades of a colorSystem row, in index order.
     */
    fun getColorValues(): List<String> {
        return colorItemNames + listOf("A100", "A200", "A400", "A700", "Dark")
    }

    fun getColor(color: Int, shade: Int): Int {
        return Color.parseColor(colorSystem[color][shade])
    }

    /**
     * "#AARRGGBB", which Color.parseColor reads back to the same value.
     */
    fun getColorString(color: Int): String {
        return String.format("#%08X", color)
    }

    /**
     * Black on light and white on dark backgrounds, by the weighted brightness of the colour;
     * alpha is not taken into account.
     */
    fun getTextColorForBackground(background: Int): Int {
        val brightness = Color.red(background) * 299 + Color.green(background) * 587 + Color.blue(background) * 114
        return if (brightness > 160000) Color.BLACK else Color.WHITE
    }

    fun getTextColorForButton(background: Int): Int {
        return getTextColorForBackground(background)
    }

    fun getContrastColor(color: Int): Int {
        return getTextColorForBackground(color)
    }

    fun getTextColorBW(color: Int, shade: Int): Int {
        return getTextColorForBackground(getColor(color, shade))
    }

    /**
     * Text colour on the C600 shade, which the palette screens use for a colour's name.
     */
    fun getTextColorAccentBW(color: Int): Int {
        return getTextColorBW(color, C600)
    }

    /**
     * True where an icon on this background has to be dark to be seen.
     */
    fun isDarkIcon(background: Int): Boolean {
        return getTextColorForBackground(background) == Color.BLACK
    }
}
