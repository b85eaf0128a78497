/*
 * Settings screen where each switch shows a stored boolean preference and writes it back when
 * toggled, using the keys in Settings. The initial states are assigned before any listener is
 * attached. A button shows news text followed by the revision string. The pro flag and the API
 * level decide which controls are shown or enabled.
 */
package de.belronex.ldtaschengeld

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat


class SettingActivity : LdActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings)
        val toolbar = findViewById<Toolbar>(R.id.toolbar2)
        setSupportActionBar(toolbar)
        toolbar.setTitle(R.string.action_settings)
        val color = ContextCompat.getColor(this, R.color.backgroundToolbarEdit)
        toolbar.setBackgroundColor(color)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setMyColor(color)

        val revision = findViewById<TextView>(R.id.revision)
        val switch_showplus2 = findViewById<SwitchCompat>(R.id.switch_showplus2)
        val switch_sort_asc = findViewById<SwitchCompat>(R.id.switch_sort)
        val switch_year = findViewById<SwitchCompat>(R.id.switch_years)
        val switch_scroll = findViewById<SwitchCompat>(R.id.scrollable_tabs)
        val switch_choose = findViewById<SwitchCompat>(R.id.switch_choose)
        val switch_euro = findViewById<SwitchCompat>(R.id.switch_euro)
        val switch_darkmode = findViewById<SwitchCompat>(R.id.switch_dark_mode)
        val button_show_news = findViewById<Button>(R.id.show_news)

        val rev = Revision()
        val sRevision = rev.revision

        // Matching the states of controllers with current settings
        switch_showplus2.isChecked = isPref(Settings.S_SHOW_PLUS2, false)
        // Sorting ascending defaults to true when nothing is stored; every other switch defaults
        // to false.
        switch_sort_asc.isChecked = isPref(Settings.S_SORT_ASC, true)
        switch_year.isChecked = isPref(Settings.S_YEAR, false)
        switch_scroll.isChecked = isPref(Settings.S_SCROLL, false)
        switch_choose.isChecked = isPref(Settings.S_CHOOSE, false)
        switch_euro.isChecked = isPref(Settings.S_EURO, false)
        switch_darkmode.isChecked = isPref(Settings.DARK_MODE, false)

        // Defining listeners for the controllers
        switch_showplus2.setOnCheckedChangeListener { _, isChecked ->
            setPref(Settings.S_SHOW_PLUS2, isChecked)
        }
        // Because listeners are attached only after the states above, those assignments write
        // nothing back; only user toggles call setPref.
        switch_sort_asc.setOnCheckedChangeListener { _, isChecked ->
            setPref(Settings.S_SORT_ASC, isChecked)
        }
        switch_year.setOnCheckedChangeListener { _, isChecked ->
            setPref(Settings.S_YEAR, isChecked)
        }
        switch_scroll.setOnCheckedChangeListener { _, isChecked ->
            setPref(Settings.S_SCROLL, isChecked)
        }
        switch_choose.setOnCheckedChangeListener { _, isChecked ->
            setPref(Settings.S_CHOOSE, isChecked)
        }
        switch_euro.setOnCheckedChangeListener { _, isChecked ->
            setPref(Settings.S_EURO, isChecked)
        }
        switch_darkmode.setOnCheckedChangeListener { _, isChecked ->
            setPref(Settings.DARK_MODE, isChecked)
        }
        // The revision appears after a blank line beneath the news text.
        button_show_news.setOnClickListener {
            message(
                getString(R.string.show_news),
                this.getString(R.string.show_news_msg) + "\n\n" + sRevision
            )
        }
        setButtonStyle2(button_show_news)
        // Pro users lose the pro notice; everyone else sees the choose switch but cannot change
        // it.
        if (isProVersion) {
            val v = findViewById<TextView>(R.id.pro_version)
            v.visibility = View.GONE
        } else {
            switch_choose.isEnabled = false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // the own dark mode switch is hidden from API 28 on
            switch_darkmode.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The caller receives RESULT_CANCELED together with the launching intent; the chosen
        // values travel through the stored preferences, not through the result.
        setResult(RESULT_CANCELED, intent)
    }
}
