/*
 * Holds one row of the head table and moves it between the database, screens and SQL text. An id
 * of -1 marks a record not yet stored, and the default datum is the current date in database form.
 * getFilledIntent and getRecFomIntent pass the three fields through Intent extras under the hd_
 * keys, so both sides must use the same constants.
 */
package de.belronex.ldtaschengeld

import de.selvevel.ldsoftlib.StringUtil
import de.belronex.ldtaschengeld.util.SqlStringInterface

import android.content.Intent
import java.text.DateFormat

data class HeadData(
    var id: Long = -1,
    var datum: String = StringUtil.getCurrentDbDateString(),
    var name: String = ""
) : SqlStringInterface {

    /**
     * Writes into the given intent and returns that same intent.
     */
    fun getFilledIntent(intent: Intent): Intent {
        intent.putExtra(ID, id)
        intent.putExtra(DATUM, datum)
        intent.putExtra(NAME, name)
        return intent
    }

    fun getDatumString(): String {
        return StringUtil.getViewDateString(datum, DateFormat.SHORT)
    }

    // Single quotes are doubled so the values stay valid SQL string literals
    override fun getSqlString(): String =
        "$id,'${datum.replace("'", "''")}','${name.replace("'", "''")}'"

    companion object {
        // Intent Parameter
        const val ID = "hd_id"
        const val DATUM = "hd_datum"
        const val NAME = "hd_name"

        /**
         * The intent must carry extras, since the !! throws otherwise; a missing key falls back to
         * -1 or an empty string.
         */
        fun getRecFomIntent(intent: Intent): HeadData {
            val id = intent.extras!!.getLong(ID, -1)
            val datum = intent.extras!!.getString(DATUM, "")
            val name = intent.extras!!.getString(NAME, "")
            return HeadData(id, datum, name)
        }
    }
}
