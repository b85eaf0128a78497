/*
 * Holds a parcelable record with id, key, name, a numeric size and the strings farbe and
 * farbeDark.
 */
package de.selvevel.ldsoftlib

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TextData(
    var id: Int = 0, var key: String = "", var name: String = "", var size: Int, var farbe: String, var farbeDark: String
) : Parcelable {

    companion object {
        const val NAME = "TextData"
    }

    /**
     * Joins size, farbe and farbeDark with semicolons, so size 14 with farbe "a" and farbeDark "b"
     * gives "14;a;b".
     */
    fun getValues(): String {
        return "${size};${farbe};${farbeDark}"
    }
}
