/*
 * Extension functions that format Float and Double values with the system default locale. toStr
 * prints exactly digits decimals, while toMoney prints a currency amount with the euro sign turned
 * into an HTML entity. For 0 to 2 digits both pre-round half-up with roundToLong before
 * formatting.
 */
@file:JvmName("StringUtilKt")

package de.selvevel.ldsoftlib

import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToLong

fun Float.toStr(digits: Int = 2): String {
    // roundToLong throws for NaN; digits above 2 are left to the formatter.
    val value = when (digits) {
        0 -> this.roundToLong().toFloat()
        // Dividing by 10f keeps the result a Float, so 2.46f becomes 25 / 10f = 2.5.
        1 -> (this * 10).roundToLong() / 10f
        2 -> (this * 100).roundToLong() / 100f
        else -> this
    }

    val format = NumberFormat.getNumberInstance(Locale.getDefault())
    format.minimumFractionDigits = digits
    format.maximumFractionDigits = digits

    return format.format(value)
}

fun Double.toStr(digits: Int = 2): String {
    // Half-up pre-rounding for 0 to 2 digits; roundToLong throws for NaN.
    val value = when (digits) {
        0 -> this.roundToLong().toDouble()
        1 -> (this * 10).roundToLong() / 10.0
        2 -> (this * 100).roundToLong() / 100.0
        else -> this
    }

    val format = NumberFormat.getNumberInstance(Locale.getDefault())
    format.minimumFractionDigits = digits
    format.maximumFractionDigits = digits

    return format.format(value)
}

fun Double.toMoney(digits: Int = 2): String {
    val value = when (digits) {
        0 -> this.roundToLong().toDouble()
        1 -> (this * 10).roundToLong() / 10.0
        2 -> (this * 100).roundToLong() / 100.0
        else -> this
    }

    // Uses the JVM default locale's currency format, so 12.5 may print as "12,50 €" and then
    // become "12,50&#8364;"; other currencies pass through unchanged.
    val format = NumberFormat.getCurrencyInstance()
    format.maximumFractionDigits = digits

    val amount = format.format(value)

    return if (amount.contains("€")) {
        amount.replace("€", "").trim() + "&#8364;"
    } else amount

}
