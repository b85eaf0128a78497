/*
 * A Parcelable row model: record index, title, original and edited color strings, and checkbox
 * state.
 */
package de.selvevel.ldsoftlib

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ColorEditRecord(
    var idx: Int,
    var title: String,
    var color: String,
    var newColor: String,
    var checked: Boolean
) : Parcelable {

    companion object {
        const val NAME = "ColorEditRecord"
    }

}
