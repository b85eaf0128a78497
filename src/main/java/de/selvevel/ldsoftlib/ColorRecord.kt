/*
 * Holds one named set of seventeen background color strings and a theme number, and converts that
 * set between named fields, an index-addressed form, a semicolon-joined preference string and an
 * Android Parcel. The init methods overwrite all colors with light or dark presets taken from the
 * ColorUtil.colorSystem palette table or from fixed hex strings. The index accessors translate a
 * CO_ constant into a field, and the preference and parcel routines walk the same order, so field
 * order, index constants and NUM must stay in step. Values are stored unchecked and only parsed in
 * getBackColor.
 */
package de.selvevel.ldsoftlib

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

/**
 * This class holds a color set. It can be written to and read from
 * a semicolon separated preference string.
 */
data class ColorRecord(
        var name:String="",
        var themeNu:Int=0,
        var backgroundColor:String = ColorUtil.colorSystem[ColorUtil.BLUE_GRAY][ColorUtil.C800],
        var backgroundColorToolbar:String = ColorUtil.colorSystem[ColorUtil.BLUE_GRAY][ColorUtil.C800],
        var backgroundColorToolbarEdit:String = ColorUtil.colorSystem[ColorUtil.BLUE_GRAY][ColorUtil.C800],
        var backgroundColorCard:String = ColorUtil.colorSystem[ColorUtil.GRAY][ColorUtil.C100],
        var backgroundColorCardTitle:String = ColorUtil.colorSystem[ColorUtil.BLUE_GRAY][ColorUtil.C50],
        var backgroundColorSpinner:String = ColorUtil.colorSystem[ColorUtil.BLUE_GRAY][ColorUtil.C50],
        var backgroundColorCollection:String = ColorUtil.colorSystem[ColorUtil.GRAY][ColorUtil.C900],
        var backgroundColorAppBar:String = "#000000",
        var backgroundColorExpanded:String = ColorUtil.colorSystem[ColorUtil.BLUE_GRAY][ColorUtil.C800],
        var backgroundColorEdit:String = ColorUtil.colorSystem[ColorUtil.GRAY][ColorUtil.C50],
        var backgroundColorHeader:String = ColorUtil.colorSystem[ColorUtil.BLUE_GRAY][ColorUtil.C200],
        var backgroundColorHeaderMain:String = ColorUtil.colorSystem[ColorUtil.BLUE_GRAY][ColorUtil.C300],
        var backgroundColorTabLayout:String = ColorUtil.colorSystem[ColorUtil.BLUE_GRAY][ColorUtil.C900],
        var backgroundColorList:String = ColorUtil.colorSystem[ColorUtil.GRAY][ColorUtil.C100],
        var backgroundColorFp:String = ColorUtil.colorSystem[ColorUtil.BLUE_GRAY][ColorUtil.C400],
        var backgroundColorContact:String = ColorUtil.colorSystem[ColorUtil.GRAY][ColorUtil.C100],
        var backgroundColorButton:String = ColorUtil.colorSystem[ColorUtil.GRAY][ColorUtil.C200]): Parcelable {

    // Takes most colors from palette row themeNumber, from C50 for the main background up to C900
    // for toolbar and tab layout. Card, collection, app bar, edit, list and contact get white,
    // black or fixed GRAY shades that do not follow the theme. Records themeNumber in themeNu and
    // leaves name untouched. themeNumber indexes ColorUtil.colorSystem directly, so it must lie
    // within that table.
    fun initLight(themeNumber:Int){
        themeNu = themeNumber
        backgroundColor = ColorUtil.colorSystem[themeNumber][ColorUtil.C50]
        backgroundColorToolbar = ColorUtil.colorSystem[themeNumber][ColorUtil.C900]
        backgroundColorToolbarEdit = ColorUtil.colorSystem[themeNumber][ColorUtil.C800]
        backgroundColorCard = "#FFFFFF"
        backgroundColorCardTitle = ColorUtil.colorSystem[themeNumber][ColorUtil.C100]
        backgroundColorSpinner = ColorUtil.colorSystem[themeNumber][ColorUtil.C50]
        backgroundColorCollection = ColorUtil.colorSystem[ColorUtil.GRAY][ColorUtil.C900]
        backgroundColorAppBar = "#000000"
        backgroundColorExpanded = ColorUtil.colorSystem[themeNumber][ColorUtil.C800]
        backgroundColorEdit = ColorUtil.colorSystem[ColorUtil.GRAY][ColorUtil.C50]
        backgroundColorHeader = ColorUtil.colorSystem[themeNumber][ColorUtil.C200]
        backgroundColorHeaderMain = ColorUtil.colorSystem[themeNumber][ColorUtil.C300]
        backgroundColorTabLayout = ColorUtil.colorSystem[themeNumber][ColorUtil.C900]
        backgroundColorList = ColorUtil.colorSystem[ColorUtil.GRAY][ColorUtil.C100]
        backgroundColorFp = ColorUtil.colorSystem[themeNumber][ColorUtil.C400]
        backgroundColorContact = ColorUtil.colorSystem[ColorUtil.GRAY][ColorUtil.C100]
        backgroundColorButton = ColorUtil.colorSystem[themeNumber][ColorUtil.C600]
    }

    // Dark preset made mostly of fixed near-black hex strings, with card title, spinner, expanded
    // and contact taken from the INVERS row. Fp and button get "#CCF57F17", whose leading pair is
    // read as alpha by Color.parseColor. themeNu keeps its previous value.
    fun initDark2(){
        backgroundColor = "#101010"
        backgroundColorToolbar = "#000000"
        backgroundColorToolbarEdit = "#101010"
        backgroundColorCard = "#202020"
        backgroundColorCardTitle = ColorUtil.colorSystem[ColorUtil.INVERS][ColorUtil.C50]
        backgroundColorSpinner = ColorUtil.colorSystem[ColorUtil.INVERS][ColorUtil.CA100]
        backgroundColorCollection = "#101010"
        backgroundColorAppBar = "#101010"
        backgroundColorExpanded = ColorUtil.colorSystem[ColorUtil.INVERS][ColorUtil.C600]
        backgroundColorEdit = "#070F07"
        backgroundColorHeader = "#101010"
        backgroundColorHeaderMain = "#101010"
        backgroundColorTabLayout = "#101010"
        backgroundColorList = "#101010"
        backgroundColorFp = "#CCF57F17"
        backgroundColorContact = ColorUtil.colorSystem[ColorUtil.INVERS][ColorUtil.C100]
        backgroundColorButton = "#CCF57F17"
    }

    // Light preset where most surfaces are white or light gray literals; only card title, expanded
    // and Fp follow palette row themeNumber, which is stored in themeNu and used directly as a
    // table index.
    fun initLight2(themeNumber:Int){
        themeNu = themeNumber
        backgroundColor = "#FFFFFF"
        backgroundColorToolbar = "#FFFFFF"
        backgroundColorToolbarEdit = "#FFFFFF"
        backgroundColorCard = "#EFEFEF"
        backgroundColorCardTitle = ColorUtil.colorSystem[themeNumber][ColorUtil.C100]
        backgroundColorSpinner = "#FFFFFF"
        backgroundColorCollection = "#FFFFFF"
        backgroundColorAppBar = "#EFEFEF"
        backgroundColorExpanded = ColorUtil.colorSystem[themeNumber][ColorUtil.C800]
        backgroundColorEdit = "#FFFFFF"
        backgroundColorHeader = "#FFFFFF"
        backgroundColorHeaderMain = "#FFFFFF"
        backgroundColorTabLayout = "#FFFFFF"
        backgroundColorList = "#FFFFFF"
        backgroundColorFp = ColorUtil.colorSystem[themeNumber][ColorUtil.C400]
        backgroundColorContact = ColorUtil.colorSystem[ColorUtil.GRAY][ColorUtil.C100]
        backgroundColorButton = "#ECECEC"
    }
    // Takes nearly every surface from the INVERS row, with toolbar, toolbar edit and app bar set
    // to black and the main background to "#101010"; themeNu is not changed.
    fun initDark(){
        backgroundColor = "#101010"
        backgroundColorToolbar = "#000000"
        backgroundColorToolbarEdit = "#000000"
        backgroundColorCard = ColorUtil.colorSystem[ColorUtil.INVERS][ColorUtil.C100]
        backgroundColorCardTitle = ColorUtil.colorSystem[ColorUtil.INVERS][ColorUtil.C50]
        backgroundColorSpinner = ColorUtil.colorSystem[ColorUtil.INVERS][ColorUtil.C50]
        backgroundColorCollection = ColorUtil.colorSystem[ColorUtil.INVERS][ColorUtil.C700]
        backgroundColorAppBar = "#000000"
        backgroundColorExpanded = ColorUtil.colorSystem[ColorUtil.INVERS][ColorUtil.C100]
        backgroundColorEdit = ColorUtil.colorSystem[ColorUtil.INVERS][ColorUtil.C50]
        backgroundColorHeader = ColorUtil.colorSystem[ColorUtil.INVERS][ColorUtil.C100]
        backgroundColorHeaderMain = ColorUtil.colorSystem[ColorUtil.INVERS][ColorUtil.C200]
        backgroundColorTabLayout = ColorUtil.colorSystem[ColorUtil.INVERS][ColorUtil.C50]
        backgroundColorList = ColorUtil.colorSystem[ColorUtil.INVERS][ColorUtil.CDARK]
        backgroundColorFp = ColorUtil.colorSystem[ColorUtil.INVERS][ColorUtil.C400]
        backgroundColorContact = ColorUtil.colorSystem[ColorUtil.INVERS][ColorUtil.C100]
        backgroundColorButton = ColorUtil.colorSystem[ColorUtil.INVERS][ColorUtil.C600]
    }

    // Any index outside 0 to 16, including negatives and NUM itself, falls back to backgroundColor
    // rather than failing, so getBackColorString(99) returns the main background.
    fun getBackColorString(idx:Int):String{
        return when(idx){
            CO_BACKGROUND -> backgroundColor
            CO_BACKGROUND_TOOLBAR -> backgroundColorToolbar
            CO_BACKGROUND_TOOLBAR_EDIT -> backgroundColorToolbarEdit
            CO_BACKGROUND_CARD -> backgroundColorCard
            CO_BACKGROUND_CARD_TITLE -> backgroundColorCardTitle
            CO_BACKGROUND_SPINNER -> backgroundColorSpinner
            CO_BACKGROUND_COLLECTION -> backgroundColorCollection
            CO_BACKGROUND_APPBAR -> backgroundColorAppBar
            CO_BACKGROUND_EXPANDED -> backgroundColorExpanded
            CO_BACKGROUND_EDIT -> backgroundColorEdit
            CO_BACKGROUND_HEADER -> backgroundColorHeader
            CO_BACKGROUND_HEADER_MAIN -> backgroundColorHeaderMain
            CO_BACKGROUND_TABLAYOUT -> backgroundColorTabLayout
            CO_BACKGROUND_LIST -> backgroundColorList
            CO_BACKGROUND_FP -> backgroundColorFp
            CO_BACKGROUND_CONTACT -> backgroundColorContact
            CO_BACKGROUND_BUTTON -> backgroundColorButton
            else -> backgroundColor
        }
    }

    // Color.parseColor turns "#RRGGBB" or "#AARRGGBB" into a packed ARGB int, so "#101010" becomes
    // 0xFF101010 with full alpha. A malformed stored string, for example one loaded through
    // setColors, throws IllegalArgumentException here rather than when it was stored.
    fun getBackColor(idx:Int):Int{
        return Color.parseColor(getBackColorString(idx))
    }

    // Stores value without validating it; an index outside 0 to 16 matches no branch and changes
    // nothing. The returned string is backgroundColor whichever index was set.
    fun setBackColorString(idx: Int,value:String):String{
        when(idx){
            CO_BACKGROUND -> backgroundColor = value
            CO_BACKGROUND_TOOLBAR -> backgroundColorToolbar = value
            CO_BACKGROUND_TOOLBAR_EDIT -> backgroundColorToolbarEdit = value
            CO_BACKGROUND_CARD -> backgroundColorCard = value
            CO_BACKGROUND_CARD_TITLE -> backgroundColorCardTitle = value
            CO_BACKGROUND_SPINNER -> backgroundColorSpinner = value
            CO_BACKGROUND_COLLECTION -> backgroundColorCollection = value
            CO_BACKGROUND_APPBAR -> backgroundColorAppBar = value
            CO_BACKGROUND_EXPANDED -> backgroundColorExpanded = value
            CO_BACKGROUND_EDIT -> backgroundColorEdit = value
            CO_BACKGROUND_HEADER -> backgroundColorHeader = value
            CO_BACKGROUND_HEADER_MAIN -> backgroundColorHeaderMain = value
            CO_BACKGROUND_TABLAYOUT -> backgroundColorTabLayout = value
            CO_BACKGROUND_LIST -> backgroundColorList = value
            CO_BACKGROUND_FP -> backgroundColorFp = value
            CO_BACKGROUND_CONTACT -> backgroundColorContact = value
            CO_BACKGROUND_BUTTON -> backgroundColorButton = value
        }
        return backgroundColor
    }

    // Passes name, themeNu and all seventeen colors in constructor order; since Kotlin strings are
    // immutable, later setter calls on either record leave the other unchanged.
    fun getClone():ColorRecord{
        return ColorRecord(name, themeNu, backgroundColor, backgroundColorToolbar, backgroundColorToolbarEdit, backgroundColorCard, backgroundColorCardTitle, backgroundColorSpinner,
                backgroundColorCollection, backgroundColorAppBar, backgroundColorExpanded, backgroundColorEdit, backgroundColorHeader, backgroundColorHeaderMain, backgroundColorTabLayout, backgroundColorList,
                backgroundColorFp, backgroundColorContact, backgroundColorButton)
    }

    // Joins indices 0 through NUM-1 with ";" and no trailing separator, so seventeen values give
    // sixteen semicolons; a record whose first two colors are "#101010" and "#000000" yields a
    // string starting "#101010;#000000;". name and themeNu are left out, so restoring through
    // setColors keeps the target record's own name and theme.
    fun getPreferenceString():String{
        var s = ""
        for(i in 0 until NUM){
            if(i==0) s += getBackColorString(i)
            else s += ";${getBackColorString(i)}"
        }
        return s
    }

    // Piece i goes to index i through setBackColorString. With fewer than NUM pieces only the
    // leading indices change, so "#FFFFFF;#000000" updates background and toolbar and leaves the
    // other fifteen; pieces past index 16 are ignored. Pieces are not trimmed or checked, so stray
    // spaces or bad hex only fail later in getBackColor.
    fun setColors(splitString:String){
        val ls = splitString.split(";")
        for(i in 0 until NUM){
            if(i<ls.size) setBackColorString(i,ls[i])
        }
    }

    // Zero because the record holds only strings and an int, no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Writes name, themeNu, then the seventeen colors in index order; createFromParcel reads them
    // back by position, so both sequences must change together or every later field shifts.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeInt(themeNu)
        dest.writeString(backgroundColor)
        dest.writeString(backgroundColorToolbar)
        dest.writeString(backgroundColorToolbarEdit)
        dest.writeString(backgroundColorCard)
        dest.writeString(backgroundColorCardTitle)
        dest.writeString(backgroundColorSpinner)
        dest.writeString(backgroundColorCollection)
        dest.writeString(backgroundColorAppBar)
        dest.writeString(backgroundColorExpanded)
        dest.writeString(backgroundColorEdit)
        dest.writeString(backgroundColorHeader)
        dest.writeString(backgroundColorHeaderMain)
        dest.writeString(backgroundColorTabLayout)
        dest.writeString(backgroundColorList)
        dest.writeString(backgroundColorFp)
        dest.writeString(backgroundColorContact)
        dest.writeString(backgroundColorButton)
    }

    class Creator : Parcelable.Creator<ColorRecord> {
        override fun createFromParcel(parcel: Parcel): ColorRecord {
            // Reads in the order writeToParcel wrote, which matches the constructor's parameter
            // order. Each readString is asserted non-null with !!, so a null string in the parcel
            // throws NullPointerException.
            return ColorRecord(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
            )
        }

        /**
         * Returns an array of the requested size with every slot null, as Parcelable.Creator
         * requires.
         */
        override fun newArray(i: Int): Array<ColorRecord?> {
            return arrayOfNulls(i)
        }
    }

    companion object {
        const val NAME = "ColorRecord"
        /**
         * getPreferenceString and setColors loop from 0 to NUM-1, so this must equal the number of
         * CO_ constants; a larger value would emit extra copies of backgroundColor through the
         * fallback branch, a smaller one would drop trailing colors.
         */
        const val NUM = 17

        // The Index
        const val CO_BACKGROUND = 0
        const val CO_BACKGROUND_TOOLBAR = 1
        const val CO_BACKGROUND_TOOLBAR_EDIT = 2
        const val CO_BACKGROUND_CARD = 3
        const val CO_BACKGROUND_CARD_TITLE = 4
        const val CO_BACKGROUND_SPINNER = 5
        const val CO_BACKGROUND_COLLECTION = 6
        const val CO_BACKGROUND_APPBAR = 7
        const val CO_BACKGROUND_EXPANDED = 8
        const val CO_BACKGROUND_EDIT = 9
        const val CO_BACKGROUND_HEADER = 10
        const val CO_BACKGROUND_HEADER_MAIN = 11
        const val CO_BACKGROUND_TABLAYOUT = 12
        const val CO_BACKGROUND_LIST = 13
        const val CO_BACKGROUND_FP = 14
        const val CO_BACKGROUND_CONTACT = 15
        const val CO_BACKGROUND_BUTTON = 16

        const val COLORS_LIGHT = "colorsLight"
        const val COLORS_DARK = "colorsDark"
        const val COLORS_MODERN_LIGHT = "colorsLight2"
        const val COLORS_MODERN_DARK = "colorsDark2"
        const val COLORS_TITLE = "colorsTitles"
        const val COLORS_ACCENT = "colorAcc"
        const val COLORS_ACCENT2 = "colorAcc2"

        @JvmField
        val CREATOR: Parcelable.Creator<ColorRecord> = Creator()
    }

}
