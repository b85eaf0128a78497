/*
 * Edits the date and name of one record that arrives in the launching intent, and sends it back in
 * that same intent with the status as the result code. The date picker callback writes the chosen
 * date straight into headData. The name is copied from the text field only in finish, and only on
 * a save, so every other status returns the name unchanged.
 */
package de.belronex.ldtaschengeld

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import de.selvevel.ldsoftlib.StringUtil
import java.text.DateFormat

class HeadDataEditActivity : AbstractInputActivity() {
    lateinit var headData: HeadData
    var etDatum:Button?=null
    var etText: EditText?=null
    var tv: TextView?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_headdata_edit)
        // Starts at none, so leaving without saving or deleting matches neither branch in the
        // caller.
        status = STATUS_NONE
        val  toolbar: Toolbar= findViewById(R.id.toolbar)
        val color = ContextCompat.getColor(this, R.color.backgroundToolbarEdit)
        toolbar.setBackgroundColor(color)
        toolbar.setTitle("")
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setMyColor(color)

        headData=HeadData.getRecFomIntent(intent)
        etDatum = findViewById(R.id.dlgdatum)
        etText  = findViewById(R.id.dlgname)
        tv  = findViewById(R.id.dlgid)
        val s: String= "ID: "+headData.id
        // Only positive ids are shown, so id 0 leaves the label empty even though the delete
        // button still appears.
        if (headData.id>0) tv?.setText(s)
        etDatum?.setText(StringUtil.getViewDateString(headData.datum, DateFormat.MEDIUM))
        etText?.setText(headData.name)
        // Records with id 0 or higher get a delete button. A negative id, meaning a new record,
        // gets none.
        showDeleteBtn = headData.id>=0
        etDatum!!.setOnClickListener{ startDatePicker(etDatum!!, headData.datum)  }
        setButtonStyle2(etDatum)
    }

    override fun setDbDateFromDatePicker(dbDate: String) {
        headData.datum=dbDate
    }

    override fun finish() {
        if (status== STATUS_SAVE ){
            headData.name=etText?.text.toString().trim()
        }
        // The result is always set, with headData packed into the intent, whatever the status.
        setResult(status, headData.getFilledIntent(intent))
        super.finish()
    }
 }
