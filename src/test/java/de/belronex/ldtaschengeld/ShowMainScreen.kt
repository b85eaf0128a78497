package de.belronex.ldtaschengeld

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import de.belronex.ldtaschengeld.AppScreens.bookingRows
import de.belronex.ldtaschengeld.AppScreens.dialogTexts
import de.belronex.ldtaschengeld.AppScreens.startApp
import de.belronex.ldtaschengeld.AppScreens.texts
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: starts the app from its launcher intent and prints the main screen.
 * Its name keeps it out of the test run; `mvn test -Dtest=ShowMainScreen` runs it.
 */
@RunWith(RobolectricTestRunner::class)
class ShowMainScreen {
    @Test
    fun show() {
        val main = startApp().get()
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
        val fab = main.findViewById<FloatingActionButton>(R.id.fab)
        println("Title:  " + main.findViewById<Toolbar>(R.id.toolbar).title)
        println("Tabs:   " + (0 until tabs.tabCount).joinToString(" | ") { tabs.getTabAt(it)!!.text.toString() })
        println("FAB:    " + if (fab.visibility == View.VISIBLE) "+" else "hidden")
        val rows = bookingRows(main).map { texts(it, R.id.row_datum, R.id.row_produkt, R.id.row_cent, R.id.row_sum).joinToString("  ") }
        println("Rows:   " + if (rows.isEmpty()) "(no bookings yet)" else rows.joinToString("\n        "))
        println("Dialog: " + dialogTexts())
    }
}
