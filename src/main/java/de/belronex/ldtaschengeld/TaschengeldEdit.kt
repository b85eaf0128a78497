/*
 * Edit screen for one booking record carried in the intent. It fills the date, text, amount and
 * income/expense fields from the record, lets the user step or pick the date, and on finish writes
 * the record back into the result intent. Date changes go straight into buchungData. Type and text
 * are copied back only when status equals RESULT_FIRST_USER, while the amount is always reparsed.
 */
package de.belronex.ldtaschengeld

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import de.selvevel.ldsoftlib.StringUtil

/**
 * Accept Input
 * Edit Booking
 */
class TaschengeldEdit : AbstractInputActivity() {

    lateinit var buchungData: BuchungData
    var etDatum: Button? = null
    var etText: EditText? = null
    var etBetrag: EditText? = null
    var radioGroup: RadioGroup? = null
    var tv: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_input)
        // Starts as cancelled, and the result carries the edited type and text only if status is
        // later set to RESULT_FIRST_USER.
        status = RESULT_CANCELED

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val color = ContextCompat.getColor(this, R.color.backgroundToolbarEdit)
        toolbar.setBackgroundColor(color)
        toolbar.setTitle("")
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setMyColor(color)

        buchungData = BuchungData.getRecFomIntent(intent)
        // für Währungssymbol
        val currencySign = StringUtil.moneyChars

        etDatum = findViewById(R.id.dlgDatum)
        etText = findViewById(R.id.dlgText)
        etBetrag = findViewById(R.id.dlgBetrag)
        radioGroup = findViewById(R.id.radioGroup)
        val btnMinus = findViewById<ImageButton>(R.id.btn_minus)
        val btnPlus = findViewById<ImageButton>(R.id.btn_plus)

        tv = findViewById(R.id.textView4)
        tv!!.text = "${tv!!.text.toString()}  $currencySign"

        // A new record (negative id) defaults to expense, and an existing one shows expense for
        // every type other than EINNAME.
        radioGroup!!.check(
            if (buchungData.id < 0) {
                R.id.radioButton_A
            } else {
                if (buchungData.typ == BuchungData.EINNAME) R.id.radioButton_E else R.id.radioButton_A
            }
        )
        // A record without a date gets today's date, which the minus and plus buttons then shift
        // from.
        if (buchungData.datum.isEmpty()) {
            buchungData.datum = StringUtil.getCurrentDbDateString()
        }
        if (etDatum != null) etDatum!!.text =
            StringUtil.getViewDateString(buchungData.datum)
        if (etText != null) etText!!.setText(buchungData.produkt)
        // Zero cents leaves the field empty. Otherwise the cents are shown as a decimal, so 1250
        // becomes 12.5.
        if (buchungData.cent == 0) {
            if (etBetrag != null) etBetrag!!.setText("")
        } else {
            if (etBetrag != null) etBetrag!!.setText((buchungData.cent / 100.0).toString())
        }
        // Deleting is offered only for records that already have an id.
        showDeleteBtn = buchungData.id >= 0

        etDatum!!.setOnClickListener {
            startDatePicker(etDatum!!, buchungData.datum)
        }
        btnMinus.setOnClickListener {
            buchungData.datum = StringUtil.getDbDateMinus(buchungData.datum)
            if (etDatum != null) etDatum!!.text = StringUtil.getViewDateString(buchungData.datum)
        }
        btnPlus.setOnClickListener {
            buchungData.datum = StringUtil.getDbDatePlus(buchungData.datum)
            if (etDatum != null) etDatum!!.text = StringUtil.getViewDateString(buchungData.datum)
        }
        setButtonStyle2(etDatum)
    }

    /**
     * Receives the date chosen in the picker, stores it in the record and refreshes the date
     * button.
     */
    override fun setDbDateFromDatePicker(dbDate: String) {
        buchungData.datum = dbDate
        if (etDatum != null) etDatum!!.text =
            StringUtil.getViewDateString(buchungData.datum)
    }

    override fun finish() {
        val s: String = etText!!.text.toString().trim()
        val typ: Int = if (radioGroup!!.checkedRadioButtonId == R.id.radioButton_A) BuchungData.AUSGABE else BuchungData.EINNAME
        try {
            buchungData.setCent(etBetrag!!.text.toString())
        } catch (e: NumberFormatException) {
            buchungData.cent = 0
        }
        // Unless status is RESULT_FIRST_USER, only the date and cent fields differ in the returned
        // record.
        if (status == RESULT_FIRST_USER) {
            buchungData.typ = typ
            buchungData.produkt = s
        }
        setResult(status, buchungData.getFilledIntent(intent))
        super.finish()
    }
}
