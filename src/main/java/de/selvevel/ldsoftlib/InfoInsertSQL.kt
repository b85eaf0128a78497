package de.selvevel.ldsoftlib

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/**
 * Result of an SQL import, started by LdMainActivity with the extras TITLE and MSG. Below them it
 * lists the statements that failed (LdMainActivity.errImportStr); OK closes it.
 */
class InfoInsertSQL : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPaddingRelative(20, 10, 20, 10)

        val title = TextView(this)
        title.text = intent.getStringExtra("TITLE")
        title.textSize = 18f
        layout.addView(title)

        val msg = TextView(this)
        msg.text = intent.getStringExtra("MSG")
        layout.addView(msg)

        val failed = TextView(this)
        failed.text = LdMainActivity.errImportStr.joinToString("")
        layout.addView(failed)

        val btnOk = Button(this)
        btnOk.text = getString(R.string.ok)
        btnOk.setOnClickListener { finish() }
        layout.addView(btnOk)

        val scrollView = ScrollView(this)
        scrollView.addView(layout)
        setContentView(scrollView)
    }
}
