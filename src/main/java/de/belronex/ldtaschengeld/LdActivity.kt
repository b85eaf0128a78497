/*
 * Base activity for the app's screens. In onCreate it opens the Datasource, writes the system
 * night-mode state into preferences, picks the accent colour and paints the status and navigation
 * bars. onStart then fills the palette fields that list adapters read when colouring rows. It also
 * connects the date and time pickers to the screen: startDatePicker and startTimePicker remember
 * the target TextView, and the matching callbacks write the formatted result back into it.
 * Preference helpers, money formatting and a once-per-version message complete the shared
 * services.
 */
package de.belronex.ldtaschengeld

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import de.selvevel.ldsoftlib.DatePickerFragment
import de.selvevel.ldsoftlib.DispUtil
import de.selvevel.ldsoftlib.ICallbackYesNoDialog
import de.selvevel.ldsoftlib.LdMainActivity
import de.selvevel.ldsoftlib.PreferencesUtil
import de.selvevel.ldsoftlib.StringUtil
import de.selvevel.ldsoftlib.TimePickerFragment

import java.text.NumberFormat
import java.util.ArrayList

/**
 * Subclasses override startInfo, startPrint, setDbDateFromDatePicker and callbackYesNoDialog,
 * whose base versions do nothing or only show a toast.
 */
abstract class LdActivity : LdMainActivity(), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, ICallbackYesNoDialog {
  lateinit var datasource: Datasource
  private val APP_VERSION = "app_version"
  var dialog: AlertDialog? = null
  var appFolder = ""
  var colorAccent2 = 0
  var saveString = ArrayList<String>()
  /**
   * Remembers the field passed to the last startDatePicker call so that onDateSet knows where to
   * write. Only one pending target is kept, so a second picker replaces the first.
   */
  private var etDateGlobal: TextView? = null
  private var etTimeGlobal: TextView? = null

  companion object {
    const val FILENAME_DATA = "export.txt"
    const val FILENAME_SQL = "export.sql"
    private const val FILENAME_SQL2 = "export_sql_db.txt"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // datasource is lateinit, so it must be assigned here before any subclass or helper reads it;
    // earlier access throws.
    datasource = Datasource(this)
    val database = datasource.database
    setAppData(database, getString(R.string.app_dir))

    // Both keys get the same value, true when the configuration's night bits equal
    // UI_MODE_NIGHT_YES. Each creation therefore resets DARKMODE to follow the system.
    setPref(DispUtil.DARKMODE_OS_ON, resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES)
    setPref(DispUtil.DARKMODE, resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES)
    appFolder = getString(R.string.app_dir)
    colorAccent2 = ContextCompat.getColor(this, R.color.colorAccent)
    // The dark accent is used only on API 28 and above while isDark is true. Otherwise the light
    // colorAccent loaded above stays.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      if (isDark) {
        colorAccent2 = ContextCompat.getColor(this, R.color.colorAccentDark)
      }
    }
    // Paints the status bar black, and the navigation bar black in dark mode or white in light
    // mode.
    setMyColor()
  }

  var saveExportDir = ""

  var colorBackgroundAusgabe = 0
  var colorBackgroundEinnahme = 0
  var textColor = 0
  var colorYear = 0
  var textColorYear = 0
  var textColorEinnahme = 0
  var textColorAusgabe = 0
  var textColorFuture = 0
  /**
   * Loads every row and text colour from resources for the dark or light palette. It runs from
   * onStart, so the values follow the current isDark each time the activity becomes visible.
   */
  private fun initColor() {
    if (isDark) {
      Log.d("COLOR", "dark")
      colorBackgroundAusgabe = ContextCompat.getColor(applicationContext, R.color.backgroundAusgabeDark)
      colorBackgroundEinnahme = ContextCompat.getColor(applicationContext, R.color.backgroundEinnahmeDark)
      textColorAusgabe = ContextCompat.getColor(applicationContext, R.color.textRedDark)
      textColorEinnahme = ContextCompat.getColor(applicationContext, R.color.textGreenDark)
      textColorFuture = ContextCompat.getColor(applicationContext, R.color.textBlueDark)
      textColor = ContextCompat.getColor(applicationContext, R.color.textDark)
      colorYear = ContextCompat.getColor(applicationContext, android.R.color.transparent)
      textColorYear = ContextCompat.getColor(applicationContext, R.color.textOrangeDark)
    } else {
      Log.d("COLOR", "light")
      colorBackgroundAusgabe = ContextCompat.getColor(applicationContext, R.color.backgroundAusgabe)
      colorBackgroundEinnahme = ContextCompat.getColor(applicationContext, R.color.backgroundEinnahme)
      textColorAusgabe = ContextCompat.getColor(applicationContext, R.color.textRedLight)
      textColorEinnahme = ContextCompat.getColor(applicationContext, R.color.textGreenLight)
      textColorFuture = ContextCompat.getColor(applicationContext, R.color.textBlueLight)
      textColor = ContextCompat.getColor(applicationContext, R.color.textLight)
      colorYear = Color.WHITE
      textColorYear = ContextCompat.getColor(applicationContext, R.color.textOrangeLight)
    }
    colorBackgroundAusgabe = ContextCompat.getColor(applicationContext, android.R.color.transparent)
  }

  override fun onStart() {
    super.onStart()
    initColor()
  }

  // The Pro build is recognized by "Pro" in the app name
  val isProVersion: Boolean
    get() {
      val appName = getString(R.string.app_name)
      return appName.contains("Pro")
    }

  /**
   * The amount is in cents, so 1250 is formatted from 12.5. With S_EURO on (default off), the
   * locale currency formatter adds the symbol; otherwise StringUtil prints two decimals.
   */
  fun getMoneyString(euroCent: Int): String {
    return if (isPref(Settings.S_EURO, false)) {
      val format: NumberFormat = NumberFormat.getCurrencyInstance()
      format.format(euroCent / 100.0)
    } else {
      StringUtil.getFormatString(euroCent / 100.0, 2)
    }
  }

  // Version
  fun checkVersion(version: String) {
    val messageVersion = getVersion()
    if (messageVersion == null || messageVersion.isEmpty()) {
      setVersion(version)
      if (isProVersion) {
        message(getString(R.string.app_name) + " " + getString(R.string.app_version), getString(R.string.msg_info_pro_version))
      } else {
        message(getString(R.string.app_name) + " " + getString(R.string.app_version), getString(R.string.msg_info_version))
      }
    } else if (messageVersion != version) {
      setVersion(version)
      message(getString(R.string.show_news), getString(R.string.show_news_msg))
    }
  }

  open fun startInfo() {
    Toast.makeText(this, "Info not implemented now", Toast.LENGTH_LONG).show()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Dismissing here keeps a dialog that is still showing from outliving the activity's window.
    if (dialog != null) {
      dialog!!.dismiss()
    }
  }

  open fun startPrint() {}
  /**
   * Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for
   * statusBarColor and navigationBarColor to take effect.
   */
  private fun setMyColor(statusBarColor: Int, navigationBarColor: Int) {
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = statusBarColor
    window.navigationBarColor = navigationBarColor
  }

  private fun setMyColor() {
    setMyColor(Color.BLACK, if (isDark) Color.BLACK else Color.WHITE)
  }

  fun setMyColor(statusColor: Int) {
    setMyColor(statusColor, statusColor)
  }

  /**
   * The accent background is applied only on API 29 and above and only to a non-null button; on
   * older versions the button keeps its style.
   */
  fun setButtonStyle2(btn: Button?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      if (btn != null) btn.setBackgroundColor(colorAccent2)
    }
  }

  /**
   * The picker starts from the text etDate currently shows and is tinted with colorAccent2.
   * Nothing is shown if newInstance returns null.
   */
  fun startDatePicker(etDate: TextView, dbDate: String) {
    etDateGlobal = etDate
    val f = DatePickerFragment.newInstance(etDate.getText().toString(), colorAccent2)
    if (f != null) {
      f.show(supportFragmentManager, "android:datePicker")
    }
  }

  /**
   * Writes the view-format date into the remembered field and passes the database-format string to
   * setDbDateFromDatePicker for subclasses to store. That hook runs even when no field is
   * remembered.
   */
  override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
    if (etDateGlobal != null) {
      etDateGlobal!!.setText(StringUtil.getViewDateString(year, monthOfYear, dayOfMonth))
    }
    setDbDateFromDatePicker(StringUtil.getDbDateString(year, monthOfYear, dayOfMonth))
  }

  open fun setDbDateFromDatePicker(dbDate: String) {}

  fun startTimePicker(etTime: TextView) {
    etTimeGlobal = etTime
    val f = TimePickerFragment.newInstance(etTime.getText().toString(), colorAccent2)
    if (f != null) {
      f.show(supportFragmentManager, "android:timePicker")
    }
  }

  /**
   * Only the remembered field is updated; unlike onDateSet, no subclass hook receives the time.
   */
  override fun onTimeSet(view: TimePicker?, hour: Int, min: Int) {
    if (etTimeGlobal != null) {
      etTimeGlobal!!.setText(StringUtil.getTimeString(hour, min))
    }
  }

  var yesNoDialog: DialogFragment? = null
  fun setPref(key: String, value: String) {
    PreferencesUtil.setPref(this, key, value)
  }

  fun setPref(key: String, value: Boolean) {
    PreferencesUtil.setPrefBoolean(this, key, value)
  }

  /**
   * A missing key yields an empty string.
   */
  fun getPref(key: String): String {
    return PreferencesUtil.getPref(this, key, "")
  }

  fun isPref(key: String, def: Boolean): Boolean {
    return PreferencesUtil.isPrefBoolean(this, key, def)
  }

  private val FILEPROVIDER_NAME: String
    get() = if (isProVersion) "de.belronex.ldtaschengeld.pro.fileprovider" else "de.belronex.ldtaschengeld.fileprovider"

  override fun callbackYesNoDialog(retValue: Int, bYes: Boolean) {}
}
