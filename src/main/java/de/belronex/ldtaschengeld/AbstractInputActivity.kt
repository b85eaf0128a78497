/*
 * An abstract base for input screens that turns the action bar's home button into a close icon and
 * shows a save and delete menu. Any menu choice records a status code in status and finishes the
 * activity; the delete item is shown only when showDeleteBtn is true at menu creation.
 */
package de.belronex.ldtaschengeld

import android.view.Menu
import android.view.MenuItem

 abstract class AbstractInputActivity : LdActivity() {

    var status: Int = 0

    var showDeleteBtn = false
    var menuItemDelete: MenuItem? = null

    protected override fun onStart() {
        super.onStart()

        // activate home button as close button
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
       menuInflater.inflate(R.menu.menu_input_mask, menu)

       menuItemDelete = menu.findItem(R.id.action_delete)
       // Visibility is read once here, so showDeleteBtn must be set before the menu is created to
       // take effect.
       menuItemDelete!!.setVisible(showDeleteBtn)

       return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
       // Handle item selection
       when (item.itemId) {
           android.R.id.home -> {
          	 status = STATUS_NONE
             finish()
             return true
          }
          R.id.action_save -> {
          	 status = STATUS_SAVE
             finish()
             return true
          }
          R.id.action_delete -> {
          	 status = STATUS_DELETE
             finish()
             return true
          }
          else -> {
             // Unknown items close the screen without touching status, so it keeps whatever value
             // it had before.
             finish()
             return true
          }
       }
    }

}
