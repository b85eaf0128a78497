/*
 * Converts numbers, currency amounts, dates, clock times, GPS coordinates and air pressure between
 * stored values and display strings. Dates move between "yyyy-MM-dd" database text, Date objects
 * or millisecond timestamps, and locale-styled view text, and most overloads funnel into
 * getDateFromDb, getDbDateString and getViewDateString. The mutable defaultLocale is read on every
 * call, so changing it affects later results. emptyDate acts as a sentinel: unparsable database
 * text becomes emptyDate, and both string formatters turn it back into an empty string. Formatters
 * are created fresh inside each call rather than shared.
 */
package de.selvevel.ldsoftlib

import android.hardware.SensorManager
import java.sql.Timestamp
import java.text.DateFormat
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.exp
import kotlin.math.pow
import kotlin.math.roundToInt

object StringUtil {
    private const val DB_FORMAT = "yyyy-MM-dd"
    private const val TIME_FORMAT = "HH:mm"

    /**
     * Read at each formatting call rather than captured, so assigning it switches the locale for
     * later calls; getDateFromView, getCurrentFullDateString and getMoneyStringHtml do not consult
     * it.
     */
    var defaultLocale = Locale.getDefault()

    /**
     * Only year, month and day are set, so the time of day is that of the first use. It is taken
     * once, so every use is the same instant and compares equal.
     */
    private val emptyDate: Date = run {
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR, 2000)
        cal.set(Calendar.MONTH, 0)
        cal.set(Calendar.DAY_OF_MONTH, 1)
        cal.time
    }

    /**
     * Pre-rounds half-up with Math.round for 0, 1 or 2 digits, then caps the currency formatter's
     * fraction digits at digits; for other digit counts the value is passed on unrounded and the
     * formatter alone decides. For example, 3.456 with 2 digits becomes 346 / 100.0 = 3.46 before
     * formatting.
     */
    fun getMoneyString(wert: Double, digits: Int = 2): String {
        var _wert = wert
        when (digits) {
            0 -> _wert = Math.round(_wert).toDouble()
            1 -> _wert = (Math.round(_wert * 10.0) / 10.0)
            2 -> _wert = (Math.round(_wert * 100.0) / 100.0)
        }

        val format = NumberFormat.getCurrencyInstance(defaultLocale)
        format.maximumFractionDigits = digits

        return format.format(_wert)
    }

    /**
     * Scales by 10^digits, rounds half-up and scales back, then fixes both minimum and maximum
     * fraction digits so exactly digits decimals are printed; 2.5 with 2 digits gives 250 / 100 =
     * 2.5, shown as "2.50" in an English locale.
     */
    fun getFormatString(wert: Double, localeFormat: Locale, digits: Int = 2): String {
        val x = 10.0.pow(digits)
        val _wert = Math.round(wert * x) / x

        val format = NumberFormat.getNumberInstance(localeFormat)
        format.minimumFractionDigits = digits
        format.maximumFractionDigits = digits

        return format.format(_wert)
    }

    /**
     * Same rounding as the overload above, but formatted with defaultLocale instead of a passed
     * locale.
     */
    fun getFormatString(wert: Double, digits: Int = 2): String {
        val x = 10.0.pow(digits)
        val _wert = Math.round(wert * x) / x

        val format = NumberFormat.getNumberInstance(defaultLocale)
        format.minimumFractionDigits = digits
        format.maximumFractionDigits = digits

        return format.format(_wert)
    }

    /**
     * wert * x is a Double because x is a Double, so rounding and formatting happen in Double
     * precision.
     */
    fun getFormatString(wert: Float, digits: Int = 2): String {
        val x = 10.0.pow(digits)
        val _wert = Math.round(wert * x) / x

        val format = NumberFormat.getNumberInstance(defaultLocale)
        format.minimumFractionDigits = digits
        format.maximumFractionDigits = digits

        return format.format(_wert)
    }

    fun getFormatString(wert: Long): String {
        return NumberFormat.getNumberInstance(defaultLocale).format(wert)
    }

    fun getFormatString(wert: Int): String {
        return NumberFormat.getNumberInstance(defaultLocale).format(wert)
    }

    /**
     * Formats zero with no fraction digits, then removes every "0" and the surrounding spaces,
     * leaving only the currency symbol or code of defaultLocale.
     */
    val moneyChars: String get() {
        val format = NumberFormat.getCurrencyInstance(defaultLocale)
        format.maximumFractionDigits = 0
        return format.format(0L).replace("0", "").trim()
    }

    // Erwartet SQL Database Datum (YYYY-MM-DD)
    fun getDateFromDb(dbDate: String): Date {
        // Text that fails to parse yields the emptyDate sentinel, so callers format it back to "";
        // a null parse result falls back to the current date instead.
        val format = SimpleDateFormat(DB_FORMAT, defaultLocale)
        return try {
            format.parse(dbDate) ?: Date()
        } catch (e: ParseException) {
            emptyDate
        }

    }

    /**
     * Builds a new Calendar on each call, so its time of day is that of the call, unlike the fixed
     * emptyDate; it is the fallback for unparsable view text.
     */
    val defaultDate: Date
        get() {
            val cal = Calendar.getInstance()
            cal.set(Calendar.YEAR, 2000)
            cal.set(Calendar.MONTH, 0)
            cal.set(Calendar.DAY_OF_MONTH, 1)
            return cal.time
        }

    // Erwartet Anzeigedatum im Stil von dateFormat
    fun getDateFromView(viewDate: String, dateFormat: Int = DateFormat.MEDIUM): Date {
        // Parses with the system default locale, not defaultLocale, so view strings must match the
        // system's date style; unparsable text gives defaultDate, which getDbDateString prints as
        // "2000-01-01" rather than "".
        val format = DateFormat.getDateInstance(dateFormat, Locale.getDefault())

        return try {
            format.parse(viewDate) ?: defaultDate
        } catch (e: ParseException) {
            defaultDate
        }
    }

    /**
     * month is zero-based as in Calendar, and only the date fields are set, so the hour, minute,
     * second and millisecond stay those of the moment of the call.
     */
    fun getDate(year: Int, month: Int, dayOfMonth: Int): Date {
        val cal = GregorianCalendar()
        cal.set(year, month, dayOfMonth)
        return cal.time
    }

    fun getDbDateString(date: Date): String {
        // A date equal to the sentinel, meaning the result of an unparsable database string, is
        // written back as an empty string.
        if (date == emptyDate)
            return ""

        val format = SimpleDateFormat(DB_FORMAT, defaultLocale)
        return format.format(date)

    }

    fun getDbDateString(year: Int, month: Int, dayOfMonth: Int): String {
        return getDbDateString(getDate(year, month, dayOfMonth))
    }

    fun getDbDateString(viewDate: String): String {
        if (viewDate.isEmpty())
            return ""

        return getDbDateString(getDateFromView(viewDate))
    }

    fun getDbDateString(timestamp: Long): String {
        // Timestamp is a Date subclass, so this reuses the Date overload.
        return getDbDateString(Timestamp(timestamp))
    }

    fun getDiffTimeString(diff: Long): String {
        // Takes a millisecond duration and keeps only the hour-of-day and minute parts: 9,000,000
        // ms gives 2 hours and 30 minutes, printed as "02:30", while 25 hours wraps to "01:00".
        val hours = ((diff / (1000 * 60 * 60)) % 24).toInt()
        val minutes = ((diff / (1000 * 60)) % 60).toInt()

        val hoursStr = if (hours >= 10) hours.toString() else "0$hours"
        val minStr = if (minutes >= 10) minutes.toString() else "0$minutes"

        return "$hoursStr:$minStr"
    }

    fun getTimestampFromDb(dbDate: String): Long {
        return getDateFromDb(dbDate).time
    }

    fun getViewDateString(date: Date, dateFormat: Int = DateFormat.MEDIUM): String {
        if (date == emptyDate)
            return ""

        val format = DateFormat.getDateInstance(dateFormat, defaultLocale)
        val str = format.format(date)
        val lang = defaultLocale.language
        // For English short dates longer than nine characters, characters 6 and 7 are cut out, so
        // "12/15/2024" becomes "12/15/" plus "24" = "12/15/24".
        if (dateFormat == DateFormat.SHORT && lang.startsWith("en") && str.length > 9) {
            return str.substring(0, 6) + str.substring(8)
        }
        return str
    }

    fun getDayViewFormDbString(dbDate: String): String {
        if (dbDate.isEmpty())
            return ""

        val date = getDateFromDb(dbDate)
        val viewDate = getViewDateString(date, DateFormat.MEDIUM)
        val format2 = SimpleDateFormat("EEEE", defaultLocale)
        // The weekday is computed in the time zone the date was parsed in.
        format2.timeZone = TimeZone.getDefault()

        // Joins the medium view date and the full weekday name with " - ", both in defaultLocale.
        return "$viewDate - " + format2.format(date)
    }

    fun getDayOfWeekFromDbString(dbDate: String): String {
        if (dbDate.isEmpty())
            return ""

        val date = getDateFromDb(dbDate)
        val format2 = SimpleDateFormat("EEEE", defaultLocale)
        format2.timeZone = TimeZone.getDefault()

        return format2.format(date)
    }

    fun getViewDateString(year: Int, month: Int, dayOfMonth: Int,
                          dateformat: Int = DateFormat.MEDIUM): String {
        return getViewDateString(getDate(year, month, dayOfMonth), dateformat)
    }

    fun getViewFullDateString(date: Long, dateformat: Int = DateFormat.MEDIUM): String {
        val dateDate = Date(date)
        val datumString = getViewDateString(dateDate, dateformat)

        // Zeit
        val format = SimpleDateFormat(TIME_FORMAT, defaultLocale)
        // format receives the Long itself, which SimpleDateFormat accepts as milliseconds.
        val timeString = format.format(date)

        return "$datumString - $timeString"
    }

    fun getViewDateString(date: Long, dateFormat: Int = DateFormat.MEDIUM): String {
        return getViewDateString(Date(date), dateFormat)
    }

    fun getViewDateString(date: String, dateFormat: Int = DateFormat.MEDIUM): String {
        if (date.isEmpty())
            return ""

        return getViewDateString(getDateFromDb(date), dateFormat)
    }

    fun getCurrentDbDateString(): String {
        return getDbDateString(Date())
    }

    fun getCurrentViewDateString(): String {
        return getViewDateString(Date(), DateFormat.MEDIUM)
    }

    fun getCurrentFullDateString(): String {
        return Date().toString()
    }

    fun getTimeStampString(): String {
        val date = Date()

        // Datum
        val format3 = DateFormat.getDateInstance(DateFormat.SHORT, defaultLocale)
        val str = format3.format(date)

        // Zeit
        val format = SimpleDateFormat(TIME_FORMAT, defaultLocale)
        val timeString = format.format(date)

        // Short date and HH:mm time are separated by two spaces.
        return str + "  " + timeString
    }

    fun getDbDatePlus(dbDatum: String, anz: Int = 1): String {
        val date = getDateFromDb(dbDatum)
        val cal = GregorianCalendar()
        cal.time = date
        // Calendar.add carries across month and year boundaries, so one day after the last day of
        // a month lands on the first day of the next.
        cal.add(Calendar.DAY_OF_MONTH, anz)

        return getDbDateString(cal.time)
    }

    fun getDbDateMinus(dbDatum: String): String {
        return getDbDatePlus(dbDatum, -1)
    }

    fun getYear(dbDatum: String): Int {
        // Reads fixed positions of "yyyy-MM-dd" text without parsing a date; input that is too
        // short yields 0, and non-digit characters make toInt throw NumberFormatException.
        if (dbDatum.length < 4)
            return 0

        return dbDatum.substring(0, 4).toInt()
    }

    fun getMonth(dbDatum: String): Int {
        if (dbDatum.length < 7)
            return 0

        // Subtracts 1 so the result is zero-based like Calendar.MONTH: "03" at positions 5 and 6
        // gives 2.
        return dbDatum.substring(5, 7).toInt() - 1
    }

    fun getDay(dbDatum: String): Int {
        if (dbDatum.length < 10)
            return 0

        return dbDatum.substring(8, 10).toInt()
    }

    fun getTimeAsCalendar(hour: Int, mins: Int): Calendar {
        val cal = Calendar.getInstance()
        // Clearing HOUR_OF_DAY first, then setting AM_PM and the 12-hour HOUR, places hour 14 as
        // PM with HOUR 2; the date, seconds and milliseconds stay those of now.
        cal.set(Calendar.HOUR_OF_DAY, 0)
        if (hour < 12) {
            cal.set(Calendar.AM_PM, Calendar.AM)
            cal.set(Calendar.HOUR, hour)
        } else {
            cal.set(Calendar.AM_PM, Calendar.PM)
            cal.set(Calendar.HOUR, hour - 12)
        }
        cal.set(Calendar.MINUTE, mins)
        return cal
    }

    fun getTimeString(hour: Int, mins: Int): String {
        val format = SimpleDateFormat(TIME_FORMAT, defaultLocale)
        return format.format(getTimeAsCalendar(hour, mins).timeInMillis)
    }

    fun getTimeString(timestamp: Long): String {
        val format = SimpleDateFormat(TIME_FORMAT, defaultLocale)
        return format.format(Timestamp(timestamp))
    }

    fun getTimeAsCalendar(time: String): Calendar {
        // Accepts "HH:mm" (5 characters) or "HH:mm:ss" (8 characters, seconds dropped); any other
        // length falls back to 12:00, and non-numeric parts throw NumberFormatException.
        if (time.length == 5) {
            val hour = time.substringBefore(":").toInt()
            val min = time.substringAfter(":").toInt()
            return getTimeAsCalendar(hour, min)
        }

        // XX:XX:XX
        if (time.length == 8) {
            val hour = time.substringBefore(":").toInt()
            // substring(3) skips "HH:", so the minutes are read up to the next colon.
            val min = time.substring(3).substringBefore(":").toInt()
            return getTimeAsCalendar(hour, min)
        }

        return getTimeAsCalendar(12, 0)
    }

    // Währungsbetrag, Euro-Zeichen als HTML-Entity
    fun getMoneyStringHtml(wert: Double, digits: Int = 2): String {
        var _wert = wert
        when (digits) {
            0 -> _wert = Math.round(_wert).toDouble()
            1 -> _wert = (Math.round(_wert * 10.0) / 10.0)
            2 -> _wert = (Math.round(_wert * 100.0) / 100.0)
        }

        val format = NumberFormat.getCurrencyInstance()
        format.maximumFractionDigits = digits

        val amount = format.format(_wert)

        // Uses the JVM default locale's currency format; a euro sign is removed and appended as
        // the HTML entity, so "12,50 €" becomes "12,50&#8364;".
        return if (amount.contains("€")) {
            amount.replace("€", "").trim() + "&#8364;"
        } else amount

    }

    fun getGPSString(isLangengrad: Boolean, _wert: Double): String {
        // Only strictly positive values count as east or north, so 0.0 is labelled W or S.
        val isOst = _wert > 0

        val wert = Math.abs(_wert)
        val grad = wert.toInt()
        val minutes = (wert - grad) * 60
        val min = minutes.toInt()
        // Sekunden in Zehnteln
        val tenths = ((minutes - min) * 600).roundToInt()
        val sec = tenths / 10
        val dec = tenths - sec * 10

        var str: String
        str = if (isOst) {
            if (isLangengrad) "E " else "N "
        } else {
            if (isLangengrad) "W " else "S "
        }

        str += if (grad < 10) "0$grad°" else "$grad°"
        str += if (min < 10) "0$min'" else "$min'"
        str += if (sec < 10) "0$sec" else "$sec"
        str += ",$dec''"
        return str
    }

    fun getPressureNN(pressure: Float, h: Int): Float {
        val pNull = SensorManager.PRESSURE_STANDARD_ATMOSPHERE
        // The factor pNull / pNull cancels to 1, so the result is pressure divided by exp(-h /
        // 8435); at h = 0 it equals the input, and it grows with altitude.
        val correctedPressure = pressure / (exp(-h / 8435.0f) * pNull / pNull)
        SensorManager.getAltitude(correctedPressure, pressure)

        return correctedPressure
    }

}
