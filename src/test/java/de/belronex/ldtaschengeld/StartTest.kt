/*
 * Starts the app from its launcher intent and checks what a first start shows: the toolbar title,
 * the four tabs, the add button, a person table holding only the default name, and the opening
 * dialog with the app's version line and version message.
 */
package de.belronex.ldtaschengeld

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import de.belronex.ldtaschengeld.AppScreens.dialogTexts
import de.belronex.ldtaschengeld.AppScreens.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherShowsMainScreenWithDefaultPersonAndFirstStartMessage() {
        val main = startApp().get()

        assertEquals("Taschengeld", main.findViewById<Toolbar>(R.id.toolbar).title)
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
        // The tab labels are the German texts, so this test expects those strings.
        assertEquals(listOf("Buchungen", "Monate", "Kat.", "Jahr"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(View.VISIBLE, main.findViewById<FloatingActionButton>(R.id.fab).visibility)

        // The person table is read directly, which shows the first start created exactly one row.
        val cursor = main.datasource.database.rawQuery("SELECT name FROM auswahl", null)
        val names = generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList()
        cursor.close()
        assertEquals(listOf(main.getString(R.string.def_name)), names)

        val dialog = dialogTexts()
        // The first-start dialog names the app with its version and shows the version message.
        assertTrue(dialog, dialog.contains("Taschengeld 2.7") && dialog.contains(main.getString(R.string.msg_info_version)))
    }
}
