@file:JvmName("StringUtilKt")

package de.selvevel.ldsoftlib

import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToInt

fun Float.toStr(digits: Int = 2): String {
    // roundToInt throws for NaN and clamps at the Int range; digits above 2 are left to the
    // formatter.
    val value = when (digits) {
        0 -> this.roundToInt().toFloat()
        1 -> (this * 10).roundToInt() / 10f
        2 -> (this * 100).roundToInt() / 100f
        else -> this
    }

    val format = NumberFormat.getNumberInstance(Locale.getDefault())
    format.minimumFractionDigits = digits
    format.maximumFractionDigits = digits

    return format.format(value)
}

fun Double.toStr(digits: Int = 2): String {
    // Half-up pre-rounding for 0 to 2 digits; roundToInt throws for NaN.
    val value = when (digits) {
        0 -> this.roundToInt().toDouble()
        1 -> (this * 10).roundToInt() / 10.0
        2 -> (this * 100).roundToInt() / 100.0
        else -> this
    }

    val format = NumberFormat.getNumberInstance(Locale.getDefault())
    format.minimumFractionDigits = digits
    format.maximumFractionDigits = digits

    return format.format(value)
}

fun Double.toMoney(digits: Int = 2): String {
    val value = when (digits) {
        0 -> this.roundToInt().toDouble()
        1 -> (this * 10).roundToInt() / 10.0
        2 -> (this * 100).roundToInt() / 100.0
        else -> this
    }

    // Uses the system locale; the euro sign is replaced by an HTML entity appended at the end.
    val format = NumberFormat.getCurrencyInstance()
    format.maximumFractionDigits = digits

    val amount = format.format(value)

    return if (amount.contains("€")) {
        amount.replace("€", "").trim() + "&#8364;"
    } else amount

}
