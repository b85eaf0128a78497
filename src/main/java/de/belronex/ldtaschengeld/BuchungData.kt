/*
 * Holds one booking row and converts it for intents, sorting, display and SQL. getFilledIntent and
 * getRecFomIntent use the same extra keys, so a record survives a round trip between activities.
 * selected and summe are declared in the body, so data-class equals, copy and the intent round
 * trip all leave them out.
 */
package de.belronex.ldtaschengeld

import android.content.Intent
import java.text.DateFormat
import de.selvevel.ldsoftlib.StringUtil
import de.belronex.ldtaschengeld.util.SqlStringInterface

public data class BuchungData (
	var id: Long = -1,

	var pid: Long = 1,

	var datum: String = "",

	var produkt: String = "",

	var menge: Int = 0,

	var cent: Int = 0,

	var typ: Int = 0

) : SqlStringInterface {

	var selected: Boolean = false

	var summe: Int = 0

	fun getFilledIntent(intent: Intent): Intent {
		intent.putExtra(ID, id)
		intent.putExtra(PID, pid)
		intent.putExtra(DATUM, datum)
	    intent.putExtra(PRODUKT, produkt)
		intent.putExtra(MENGE, menge)
		intent.putExtra(CENT, cent)
	    intent.putExtra(TYP, typ)
		return intent
	}


	/**
	 * The key is the typ digit followed by the product, so records group by type first.
	 */
	fun getCatsort(): String {
	  return typ.toString() + produkt
	}

    fun getYear(): String {
	  // A datum of four characters or fewer counts as missing and yields four spaces; "2023-05-01"
	  // yields "2023".
	  var isError: Boolean = (datum.length <= 0 || datum.length <= 4)
	  var dateYear = if (isError) "    " else datum.substring(0,4)
	  return dateYear
    }

	// Sortiert nach Jahr und Typ Ausgabe
	fun getCatYearSort(): String {
		// Within a year, expenses ("1") sort before income ("2"), each by product.
		return getYear() + (if(typ == EINNAME) "2" else "1") + produkt
	}

	// Sortiert nach Typ, Monat und Produkt
	fun getCatMonth(): String {
		// Needs a datum of at least seven characters; typ 1, "2023-05-01" and "Brot" give
		// "12023-05Brot".
		return typ.toString() + datum.substring(0,7) + produkt;
	}

	// Jahr und Monat des Datums
	fun getMonth(): String {
		return datum.substring(0,7)
	}

	fun getDatumString(): String {
		return StringUtil.getViewDateString(datum, DateFormat.SHORT)
	}

    override public fun getSqlString(): String {
	  // einfache Anführungszeichen für SQL-Literale verdoppeln
	  val sqlDatum = datum.replace("'", "''")
	  val sqlProdukt = produkt.replace("'", "''")
	  // Values follow the column order id, pid, datum, produkt, menge, cent, typ, and only the two
	  // text fields are quoted.
	  return "${id},${pid},'${sqlDatum}','${sqlProdukt}',${menge},${cent},${typ}"
	}

	override public fun toString(): String {
		// Any typ other than EINNAME, including ANZEIGE, is labelled "Out".
		val typtext = if(typ == EINNAME) "In" else "Out"
	    return datum +";"+ produkt +";"+ typtext +";"+ cent +";"+ summe
	}

    public fun exportString(): String {
	  return "${id} | ${datum} | ${produkt} | ${typ} | ${cent}"
	}

	fun setCent(s: String){
	  try {
		// A comma is read as the decimal point, so "3,50" becomes 350; text that fails to parse
		// sets cent to 0.
		cent = Math.round(s.replace(",",".").trim().toDouble() * 100).toInt()
	  } catch (e: Exception){
		cent = 0
	  }
	}

	public fun getEuroString(): String {
	    // Same text as the comma version, but with a dot as the decimal separator.
	    return getEuroString(cent).replace(",",".")
	}

	public fun getEuroString(c: Int): String {
	    val shortscent = if (c < 0) "-" else ""
	    val eurocent = Math.abs(c)
	    val euro = (eurocent/100)
	    // For -705 the sign is "-", euro 7 and the remainder 5. The format gives "  7, 5",
	    // trimming gives "7, 5", and filling the space gives "-7,05".
	    return shortscent + String.format("%3s,%2s", euro, (eurocent - euro*100)).trim().replace(" ", "0")
	}

	companion object {
		public const val CENT: String = "tg_cent"
		public const val DATUM: String = "tg_datum"
		public const val ID: String = "tg_id"
		public const val PID: String = "tg_pid"
		public const val MENGE: String = "tg_menge"
		public const val PRODUKT: String = "tg_produkt"
		public const val TYP: String = "tg_typ"
		public const val EINNAME = 0;
    	public const val AUSGABE = 1;
    	public const val ANZEIGE = 2;


		fun getRecFomIntent(intent: Intent): BuchungData{
          // If the intent has no extras, the !! throws. A missing pid becomes 0 here, while the
          // constructor's default is 1.
          val id = intent.extras!!.getLong(BuchungData.ID, -1)
          val pid = intent.extras!!.getLong(BuchungData.PID, 0)

          val datum = intent.extras!!.getString(BuchungData.DATUM, "")
		  val produkt = intent.extras!!.getString(BuchungData.PRODUKT, "")
          val menge = intent.extras!!.getInt(BuchungData.MENGE, 0)
		  val cent = intent.extras!!.getInt(BuchungData.CENT, 0)
		  val typ = intent.extras!!.getInt(BuchungData.TYP, 0)
		  val buchungData = BuchungData(id= id, pid= pid, datum= datum, produkt= produkt, menge= menge, cent= cent, typ= typ)
	      return buchungData
		}
	}

}
