/*
 * Lists the head data records and sends each change through a separate edit screen. The
 * HeadDataModel built in onCreate is reloaded and its views are notified on every onStart. The fab
 * and the list rows both call startEdit, which packs the record into an intent for
 * HeadDataEditActivity. When the edit screen returns, onActivityResult inserts or updates on a
 * save. On a delete it first asks canDelete. Each of these model calls reloads the list and
 * refreshes the registered views.
 */
package de.belronex.ldtaschengeld

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton

class HeadDataActivity : LdActivity() {
    /**
     * Request code that lets onActivityResult tell the edit screen's result apart from any other
     * result.
     */
    var INPUT_ACTIVITY_RESULT: Int=3756
    lateinit var headDataModel: HeadDataModel
    /**
     * Holds the record most recently passed to startEdit.
     */
    lateinit var headData: HeadData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_headdata_activity)
        val toolbar: Toolbar = findViewById(R.id.toolbar2)
        setSupportActionBar(toolbar)
        toolbar.setTitle(R.string.title_head)
        setSupportActionBar(toolbar)
        var color: Int = ContextCompat.getColor(this, R.color.backgroundToolbar)
        toolbar.setBackgroundColor(color)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setMyColor(color)
        val fab: FloatingActionButton = findViewById(R.id.fab)
        fab.setOnClickListener { startInsert() }
        // A true S_SHOW_PLUS2 preference gives a mini fab. A false or missing one gives the normal
        // size.
        if (isPref(Settings.S_SHOW_PLUS2, false)) fab.setSize(FloatingActionButton.SIZE_MINI)
        else fab.setSize(FloatingActionButton.SIZE_NORMAL)
        fab.setBackgroundColor(colorAccent2);
        fab.setBackgroundTintList(ColorStateList.valueOf(colorAccent2))
        fab.setColorFilter(Color.BLACK)
        val viewBuchungsKopf: ViewGroup = findViewById(R.id.layout_header)
        color=  ContextCompat.getColor(this, R.color.backgroundHeader)
        viewBuchungsKopf.setBackgroundColor(color)
        // Must be assigned here, because onStart and HeadDataFragment.onStart both read this
        // lateinit field.
        headDataModel= HeadDataModel(this)
     }

    override fun onStart() {
        super.onStart()
        // Reloads from the datasource every time the screen becomes visible, so the list matches
        // stored data before the views are refreshed.
        headDataModel.loadData()
        headDataModel.notifyAllViews()
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }
    override fun startInfo() {
    }
    override fun onDestroy() {
         super.onDestroy()
        setResult(RESULT_CANCELED, intent)
    }

    fun delete(item: HeadData){
        // If the datasource refuses the id, an error dialog is shown and the list stays unchanged.
        if (headDataModel.canDelete(item))
            headDataModel.delete(item)
        else
            message(R.string.err_delete_title, R.string.err_delete_msg)
    }

    fun insert(item: HeadData){
        headDataModel.insert(item)
    }

    fun update(item: HeadData){
        headDataModel.update(item)
    }

    fun startInsert(){
        // The id that the edit screen sends back for this fresh record decides later whether it is
        // inserted or updated.
        startEdit(HeadData())
    }

    fun startEdit(item: HeadData) {
        headData = item
        startActivityForResult(headData.getFilledIntent(Intent(this, HeadDataEditActivity::class.java)), INPUT_ACTIVITY_RESULT )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) { // 1 Bearbeitet , 2 gelöscht , 0 NIX passiert
        super.onActivityResult(requestCode, resultCode, intent)
        // A result without an intent is ignored, since there is no record to read from it.
        if (requestCode == INPUT_ACTIVITY_RESULT  && intent!=null) {
            if (resultCode == STATUS_SAVE) {
                val r: HeadData = HeadData.getRecFomIntent(intent)
                // A negative id means the record is not stored yet. For example, id -1 is
                // inserted, while id 0 or 5 is updated.
                if (r.id < 0) insert(r)
                else update(r)
            }
            if (resultCode == STATUS_DELETE) {
                val r: HeadData = HeadData.getRecFomIntent(intent)
                delete(r)
            }
        }
    }
}
