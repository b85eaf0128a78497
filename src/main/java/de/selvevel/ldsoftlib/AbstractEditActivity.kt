/*
 * Base for edit screens: onStart makes sure a DispUtil exists and turns the home button into a
 * close icon, the options menu adds save and delete actions, and any selected item records a
 * status code in status and then finishes the activity.
 */
package de.selvevel.ldsoftlib

import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat

abstract class AbstractEditActivity: LdMainActivity() {
    /**
     * Kept from onCreateOptionsMenu so the delete action can be shown or hidden after the menu
     * exists.
     */
    var menuItemDelete: MenuItem? = null
    /**
     * Read only while the menu is being built, so changing it later does not affect a menu that is
     * already inflated.
     */
    var showDeleteBtn: Boolean = false
    var status = 0

    override fun onStart() {
        super.onStart()
        if (disp == null) {
            disp = DispUtil(this )
        }
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel)
        }
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_edit_mask, menu)

        menuItemDelete = menu.findItem(R.id.action_delete)
        menuItemDelete!!.setVisible(showDeleteBtn)

        val mi = menu.findItem(R.id.action_save)

        // The save icon is chosen for contrast: the white check mark when ColorUtil.isDarkIcon
        // reports the edit toolbar colour needs no dark icon, the black one otherwise.
        if (disp != null) {
            if (!ColorUtil.isDarkIcon(colorBackgroundToolbarEdit)) {
                mi.icon = ContextCompat.getDrawable(this, R.drawable.ic_done_white_48dp)
            }
            else {
                mi.icon = ContextCompat.getDrawable(this, R.drawable.ic_done_black_48dp)
            }

            if (!ColorUtil.isDarkIcon(disp.getColorBackgroundToolbarEdit())) {
                mi.icon = ContextCompat.getDrawable(this, R.drawable.ic_done_white_48dp)
            }
            else {
                mi.icon = ContextCompat.getDrawable(this, R.drawable.ic_done_black_48dp)
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.action_delete -> {
                status = STATUS_DELETE
            }
            R.id.action_save -> {
                status = STATUS_SAVE
            }
            android.R.id.home -> {
                status = STATUS_NONE
            }
        }
        // Every selection ends the activity, including ids not listed above, which leave status at
        // its previous value.
        finish()
        return true
    }

    companion object {
        const val STATUS_NONE = 0
        const val STATUS_SAVE = 1
        const val STATUS_DELETE = 2
    }
}
