/*
 * Runs the appearance settings screen. It has switches for dark, OS-driven dark, modern,
 * transparent and darker-toolbar modes, and buttons that open the color profile chooser, the
 * background color screen and a reset confirmation. Each mode switch stores its flag through
 * helpers such as setDisplayMode. It then calls myRefresh, which calls refreshTheme and rebuilds
 * the activity so the new colors apply. Child activities report back through onActivityResult,
 * which routes on the request code; yes/no answers route through callbackYesNoDialog by their
 * retValue.
 */
package de.selvevel.ldsoftlib

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar

/**
 * Implements HSVColorPickerDialog.OnColorSelectedListener so a picker opened by startColorInput
 * delivers its choice to colorSelected.
 */
class SettingColorActivity : LdColor(), HSVColorPickerDialog.OnColorSelectedListener {
    var text: String = ""
    private lateinit var swDarkmode: SwitchCompat
    private lateinit var swDarkmodeOs: SwitchCompat
    private lateinit var swModernmode: SwitchCompat
    private lateinit var swTransmode: SwitchCompat
    private lateinit var swDarkerToolbar: SwitchCompat
    private lateinit var btnColor: Button
    private lateinit var btnBackColorLight: Button
    private lateinit var btnReset: Button

    private var backgroundColorTitles: String = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_color_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setTitle(R.string.color_input_title)
        setToolbarStyle(toolbar, true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<ViewGroup>(R.id.scroll).setBackgroundColor(colorBackgroundList)
        btnColor = findViewById(R.id.btn_change_background_color_lib)
        btnBackColorLight = findViewById(R.id.btn_back_light)
        btnReset = findViewById(R.id.btn_reset)
        // Falls back to the string resource when the launching intent carries no TITLE extra.
        backgroundColorTitles = intent.getStringExtra(TITLE)
            ?: getString(R.string.color_background_array)
        swDarkerToolbar = findViewById(R.id.sw_dark_toolbar)
        // The label offers the opposite of the current mode: in dark mode it reads as the
        // light-toolbar option.
        swDarkerToolbar.text = if(isDark) getString(R.string.sw_light_toolbar) else getString(R.string.sw_dark_toolbar)
        setButtonStyle(btnColor)
        setButtonStyle(btnReset)
        setButtonStyle(btnBackColorLight)
        swModernmode = findViewById(R.id.switch_modern_mode)
        // The stored state is applied before the listener is attached, so filling in the initial
        // value does not write settings or rebuild the screen.
        swModernmode.isChecked = isModern
        swModernmode.setOnCheckedChangeListener { _, isChecked ->
            setDisplayMode(swDarkmode.isChecked, isChecked)
            myRefresh()
        }
        swDarkmode = findViewById(R.id.switch_dark_mode)
        swDarkmode.isChecked = isDark
        swDarkmode.setOnCheckedChangeListener { _, isChecked ->
            setDisplayMode(isChecked, swModernmode.isChecked)
            myRefresh()
        }
        swDarkmodeOs = findViewById(R.id.switch_dark_mode_android)
        swDarkmodeOs.isChecked = isDarkModeOs
        swDarkmodeOs.setOnCheckedChangeListener { _, isChecked ->
            setDarkModeOs(isChecked)
            // While the OS decides dark mode, the manual dark switch is disabled.
            swDarkmode.isEnabled = !isChecked
            myRefresh()
        }
        swTransmode = findViewById(R.id.switch_trans_mode)
        swTransmode.isChecked = isTrans
        swTransmode.setOnCheckedChangeListener { _, isChecked ->
            setTransMode(isChecked)
            myRefresh()
        }
        swDarkerToolbar.isChecked = isDarkerToolbar
        // Unlike the other switches, this one only relabels itself and does not call myRefresh.
        swDarkerToolbar.setOnCheckedChangeListener { _, isChecked ->
            setDarkerToolbar(isChecked)
            swDarkerToolbar.text = if (isDark) getString(R.string.sw_light_toolbar) else getString(
                R.string.sw_dark_toolbar)
        }

        btnColor.text = getString(R.string.color_select_profile)
        btnColor.setOnClickListener{ _ ->
            val intent = Intent(this, ColorSelectActivity::class.java)
            intent.putExtra(ColorSelectActivity.COLOR_ID,colorId)
            intent.putExtra(ColorSelectActivity.TITLE,getString(R.string.color_select_profile))
            intent.putExtra(ColorSelectActivity.CANCEL,getString(R.string.cancel))
            // The chosen profile returns in onActivityResult under ColorSelectActivity.RESULT_ID
            // as a COLOR_ID extra.
            startActivityForResult(intent, ColorSelectActivity.RESULT_ID)
        }
        btnBackColorLight.setOnClickListener{ _ ->
            startBackgroundColor()
        }
        btnReset.setOnClickListener{ _ ->
            val s = getString(R.string.color_reset_msg)
            // retValue 0 marks this as the reset request; callbackYesNoDialog acts only on that
            // value.
            startYesNoDialog(0, "", s)
        }

        setSwitchStyle(swDarkerToolbar)
        setSwitchStyle(swDarkmode)
        setSwitchStyle(swDarkmodeOs)
        setSwitchStyle(swModernmode)
        setSwitchStyle(swTransmode)

        settingButtons()
        // When DispUtil.isAndroid10() is false, the OS dark switch is hidden. Otherwise the manual
        // dark switch is disabled and greyed to match the OS switch's starting state, as its
        // listener would.
        if (!DispUtil.isAndroid10()) {
            swDarkmodeOs.visibility = View.GONE
        }else{
            swDarkmode.isEnabled = !swDarkmodeOs.isChecked 
            swDarkmode.setTextColor(if(swDarkmodeOs.isChecked) colorUnselectedText else colorText)
        }
    }

    /**
     * Applies the new theme, then rebuilds the screen. Below the DispUtil.isAndroid10() check it
     * uses recreate; otherwise it uses a full restart.
     */
    private fun myRefresh(){
        refreshTheme()
        if (!DispUtil.isAndroid10()) {
            recreate()
        } else {
            myReCreate()
        }
    }

    private fun myReCreate(){
        // Relaunches with the same intent so extras such as TITLE carry over; finish removes the
        // old instance.
        startActivity(intent)
        finish()
    }

override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
        android.R.id.home -> {
            // Respond to the action bar's Up/Home button
            finish()
            return true
        }
    }
    return super.onOptionsItemSelected(item)
}

    fun startColorInput(col:Int){
        // The dialog's negative and positive buttons are tinted with colorAccent after show().
        val dialog = HSVColorPickerDialog(this, col, this, themeStyle)
            dialog.show()
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colorAccent)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorAccent)
    }
    override fun colorSelected(color: Int?) {
        // A null selection leaves the accent color unchanged.
        if(color == null) return
        setNewAccentColor(color)
    }

    private fun callbackYesNoDialog(retValue:Int, flg:Boolean) {
        // Only a confirmed answer to request 0 resets the modern settings. Cancel, or any other
        // retValue, does nothing.
        if (flg && retValue == 0) {
            resetModern()
        }
    }

    private fun startBackgroundColor(){
        // Any result from this screen simply triggers recreate in onActivityResult.
        startActivityForResult(Intent(applicationContext, ColorDefineActivity::class.java), ColorDefineActivity.RESULT_ID)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == ColorSelectActivity.RESULT_ID) {
            // A missing intent or missing extra gives -1, which the check below ignores.
            val id = intent?.getIntExtra(ColorSelectActivity.COLOR_ID, -1) ?: -1
            if (id >= 0) {
                setDefaultTheme(id)
                // In light mode the chosen profile also rewrites a stored record. ColorUtil.INVERS
                // initializes and saves the dark record and sets dark on and modern off. Any other
                // id, for example 2, runs initLight(2), saves the light record and turns both
                // modes off. In dark mode only setDefaultTheme applies before the refresh.
                if (!isDark) {
                    initColors()
                    if (id != ColorUtil.INVERS) {
                        colorRecordLight.initLight(id)
                        PreferencesUtil.setPref(this, colorRecordLight.name, colorRecordLight.getPreferenceString())
                        swDarkmode.isChecked = false
                        swModernmode.isChecked = false
                        setDisplayMode(false, false)
                    } else {
                        colorRecordDark.initDark()
                        PreferencesUtil.setPref(this, colorRecordDark.name, colorRecordDark.getPreferenceString())
                        swDarkmode.isChecked = true
                        swModernmode.isChecked = false
                        setDisplayMode(true, false)
                    }
                }
                refreshTheme()
                recreate()
            }
        }else if(requestCode == ColorBackgroundAcitivty.RESULT_ID){
            // Only RESULT_FIRST_USER stores the returned record, saved under the record's own name
            // as key.
            if(resultCode == RESULT_FIRST_USER){
                val record = intent?.getParcelableExtra<ColorRecord>(ColorRecord.NAME)
                val s = record?.getPreferenceString()
                // A null record, or a null preference string, skips saving.
                if(s != null) {
                    PreferencesUtil.setPref(this, record!!.name, s)
                }
            }
        }else if(requestCode == ColorDefineActivity.RESULT_ID){
            recreate()
        }
    }

    private fun setSettingValue(key: String, value: Boolean) {
        // The value is written under the given key as a boolean preference.
        PreferencesUtil.setPrefBoolean(this, key,  value)
    }

    private fun isSettingValueTrue(key: String,demo: Boolean): Boolean {
        // demo is the value returned when the key has not been stored yet.
        val flg = PreferencesUtil.isPrefBoolean(this, key, demo)
        return(flg)
    }

    /**
     * retValue is passed through to callbackYesNoDialog with true for OK and false for cancel, so
     * one dialog helper can serve several requests.
     */
    private fun startYesNoDialog(retValue :Int, msgTitle: String, msg:String){
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setMessage(msg)
            .setTitle(msgTitle)
            .setPositiveButton(getString(R.string.ok)) { dialog, _->
                callbackYesNoDialog(retValue, true)
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                callbackYesNoDialog(retValue, false)
                dialog.dismiss()
            }
        val dialog: AlertDialog = builder.create()
        dialog.show()
        // After show(), both buttons are tinted with colorTextAccent; the safe calls skip a button
        // that is not present.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(colorTextAccent)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(colorTextAccent)
    }
    private fun settingButtons(){

    }

    companion object{
        /**
         * Request code that callers can use when starting this screen; TITLE is the extra key read
         * in onCreate.
         */
        const val RESULT_ID = 3229
        const val TITLE = "title"
    }
}
