/*
 * Runs the main screen for bookings kept per person: a list of person records (headModel) and the
 * bookings of the chosen person (model), shown on four swipeable tab pages with a navigation
 * drawer and an action bar menu. onCreate makes sure at least one person exists and picks the
 * first, and onStart then loads that person's bookings, so every later reload uses headRecord.id.
 * The page fragments are created once and cached, so the pager and notifyView reach the same
 * instances. The current tab index (_fragmentNr) decides toolbar colors, the add button and what
 * printing produces. Editing, person management and settings run as child activities, and their
 * results arrive in onActivityResult; deletions go through a yes/no dialog whose request code
 * comes back in callbackYesNoDialog.
 */
package de.belronex.ldtaschengeld

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout

import de.selvevel.ldsoftlib.FileUtil
import de.selvevel.ldsoftlib.LdMainActivity
import de.selvevel.ldsoftlib.StringUtil

import java.io.File

/**
 * Hosts the pager, drawer and menus, and listens for drawer item clicks itself.
 */
class TaschengeldActivity : LdActivity(), NavigationView.OnNavigationItemSelectedListener {
    private lateinit var appName: String
    /**
     * Index of the visible tab, 0 to 3; setMyToolbar and startPrint branch on it.
     */
    var _fragmentNr:Int = 0

    private var buttonLayout: NavigationView? = null

    /**
     * Request codes for child activities and dialogs; INPUT_ACTIVITY_RESULT and
     * REQUEST_DELETE_SELECTED also come back as the yes/no dialog's return value to tell a single
     * delete from a bulk delete.
     */
    val REQUEST_GRAFIC = 1121
    val INPUT_ACTIVITY_RESULT = 494
    val REQUEST_ACTIVITY_HEAD = 499
    val REQUEST_ACTIVITY_SETTING = 496
    val REQUEST_PERMISSION_ACCESS_STORAGE = 125
    val REQUEST_DELETE_SELECTED = 2321

    var menuPrint: MenuItem? = null
    var menuDelete: MenuItem? = null

    /**
     * checkDelete shows the delete menu item only while this is true and at least one record is
     * selected; a confirmed bulk delete resets it to false.
     */
    var isDeleteOn: Boolean = false

    /**
     * Bar holding the person spinner; it is visible only in the pro version with the S_CHOOSE
     * preference on.
     */
    var chooseLayout: LinearLayout? = null

    /**
     * Bookings of headRecord only; each loadData call passes headRecord.id, so it must be reloaded
     * whenever the person changes.
     */
    var model: BuchungDataModel? = null
    var headModel: HeadDataModel? = null
    lateinit var tabLayout: TabLayout

    /**
     * The record last sent to the editor or returned for deletion; callbackYesNoDialog deletes its
     * id, so it has to be set before that dialog is answered, which startEdit and the delete
     * result both do.
     */
    lateinit var buchungData:BuchungData

    /**
     * Placeholder until onCreate replaces it with the first stored person.
     */
    var headRecord: HeadData = HeadData()

    var drawerLayout: DrawerLayout? = null
    var fragment: Fragment? = null

    /**
     * Passed through DoImportDialog into doImport to choose between the text import and the SQL
     * import.
     */
    val REQUEST_FILE = 1
    val REQUEST_SQL = 2

    var toolbar: Toolbar? = null

    var toggle: ActionBarDrawerToggle? = null

    /**
     * Handed to writeHtmlFile and follows isProVersion, so the free and pro builds use different
     * ids.
     */
    private val applicationId: String
        get() = if (isProVersion) "de.belronex.ldtaschengeld.pro" else "de.belronex.ldtaschengeld"

    /**
     * Cached page fragments, filled lazily by the getMy... getters below.
     */
    var fragmentTaschengeld: TaschengeldFragment? = null

    var fragmentMonth: MonthFragment? = null

    var fragmentCat: CategoryFragment? = null

    var fragmentCatYear: CategoryFragmentYear? = null

    /**
     * Creates the fragment on first use and then always returns the same instance, so the pager
     * adapter and notifyView work on one object; the same pattern holds for the three getters
     * below.
     */
    fun getMyTaschengeldFragment(): TaschengeldFragment {
        if (fragmentTaschengeld == null)
            fragmentTaschengeld = TaschengeldFragment()
        return fragmentTaschengeld!!
    }

    fun getMyMonthFragment(): MonthFragment {
        if (fragmentMonth == null)
            fragmentMonth = MonthFragment()
        return fragmentMonth!!
    }

    fun getMyCatFragment(): CategoryFragment {
        if (fragmentCat == null)
            fragmentCat = CategoryFragment()
        return fragmentCat!!
    }

    fun getMyCatFragmentYear(): CategoryFragmentYear {
        if (fragmentCatYear == null)
            fragmentCatYear = CategoryFragmentYear()
        return fragmentCatYear!!
    }



    /**
     * Remembers the tab and restyles the screen for it; the tab listener calls this on every
     * selection.
     */
    fun setFragmentNr(nr:Int)
    {
        _fragmentNr=nr
        setMyToolbar(nr)
    }

    /**
     * The add button is hidden when S_HIDE_PLUS is set or on any tab but 0; otherwise it is shown,
     * in mini size when S_SHOW_PLUS2 is set. Each tab gets its own title and colors for toolbar,
     * tabs and filter bar, and a number outside 0 to 3 leaves myColor at 0.
     */
    fun setMyToolbar(nr:Int)
    {
        var myColor=0

        if((isPref(Settings.S_HIDE_PLUS,false))||(nr>0)) setFloatOff()
        else {
            if (!isPref(Settings.S_SHOW_PLUS2, false)) {
                setFloatOn(false)
            } else {
                setFloatOn(true)
            }
        }

        // Every tab change hides the delete item; checkDelete shows it again once selections
        // exist.
        menuDelete?.isVisible=false

        when(nr)
        {
            0 -> {
                title=   getString(R.string.app_name)
                myColor=   ContextCompat.getColor(this, R.color.backgroundToolbar)
                findViewById<TabLayout>(R.id.tab_layout)?.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundTab))
                chooseLayout?.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundFilter))
                // Only tab 0 refreshes its fragment here, and only after model exists.
                if(model!=null) getMyTaschengeldFragment().notifyView()
            }
            1 -> {   title=   getString(R.string.nav_month)
                myColor= ContextCompat.getColor(this, R.color.backgroundToolbarMon)
                findViewById<TabLayout>(R.id.tab_layout)?.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundTabMon))
                chooseLayout?.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundFilterMon))
            }
            2 -> {   title=   getString(R.string.app_list_cat)
                myColor=   ContextCompat.getColor(this, R.color.backgroundToolbarCat)
                findViewById<TabLayout>(R.id.tab_layout)?.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundTabCat))
                chooseLayout?.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundFilterCat))
            }
            3 -> {   title=   getString(R.string.app_list_cat_year)
                myColor=   ContextCompat.getColor(this, R.color.backgroundToolbarCatYear)
                findViewById<TabLayout>(R.id.tab_layout)?.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundTabCatYear))
                chooseLayout?.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundFilterCatYear))
            }
        }

        // The same color is also passed to setMyColor.
        toolbar?.setBackgroundColor(myColor)
        setMyColor(myColor)
    }



    /**
     * Sets up toolbar, people, add button, tabs, drawer, pager and drawer menu, then shows news
     * when the stored version differs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ld_taschengeld)

        appName = getString(R.string.app_name)

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val version = getString(R.string.app_version)
        checkVersion(version)

        // Ensures at least one person: with none stored, one is inserted with today's date and the
        // default name, and the list is reloaded so getRecord(0) finds it.
        headModel = HeadDataModel(this)
        headModel!!.loadData()
        if (headModel!!.elems.size == 0) {
            headModel!!.insert(HeadData(-1, StringUtil.getCurrentDbDateString(), getString(R.string.def_name)))
            headModel!!.loadData()
        }
        headRecord = headModel!!.getRecord(0)

        model = BuchungDataModel(this)

        val fab = findViewById<FloatingActionButton>(R.id.fab)

        // Starts the button at half the screen width in pixels, for example 540 on a
        // 1080-pixel-wide display.
        fab.left = metrics.widthPixels / 2

        fab.setOnClickListener { startInsert() }
        fab.setBackgroundColor(colorAccent2)
        fab.backgroundTintList = ColorStateList.valueOf(colorAccent2)
        fab.setColorFilter(Color.BLACK)

        drawerLayout = findViewById(R.id.drawer_layout)

        tabLayout = findViewById(R.id.tab_layout)

        chooseLayout = findViewById(R.id.layout_choose)
        // The person chooser appears only in the pro version with S_CHOOSE on, and showSpin fills
        // it then.
        if ((isProVersion)&&(isPref(Settings.S_CHOOSE, false))) {
            chooseLayout?.visibility = View.VISIBLE
            showSpin()
        } else {
            chooseLayout?.visibility = View.GONE
        }

        val orientation = resources.configuration.orientation
        var isLandscape = orientation == ORIENTATION_LANDSCAPE

        tabLayout.addTab(tabLayout.newTab().setText(   getString(R.string.nav_main)))
        tabLayout.addTab(tabLayout.newTab().setText(   getString(R.string.app_list_month)))
        // Portrait without S_SCROLL uses fixed tabs with the short labels; landscape or S_SCROLL
        // uses scrollable tabs with the long labels. Both paths add four tabs, the count the pager
        // adapter receives.
        if ((!isPref(Settings.S_SCROLL, false))&&(!isLandscape)) {
            tabLayout.tabMode=TabLayout.MODE_FIXED
            tabLayout.addTab(tabLayout.newTab().setText(   getString(R.string.app_list_cat2)))
            tabLayout.addTab(tabLayout.newTab().setText(   getString(R.string.app_list_cat_year2)))
        } else {
            tabLayout.tabMode=TabLayout.MODE_SCROLLABLE
            tabLayout.addTab(tabLayout.newTab().setText(   getString(R.string.app_list_cat)))
            tabLayout.addTab(tabLayout.newTab().setText(   getString(R.string.app_list_cat_year)))
        }
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.colorUnselect), ContextCompat.getColor(this, R.color.colorSelect))
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.colorSelect))
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL)
        // The toggle ties the drawer to the toolbar's home button; onDestroy removes it again.
        toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawerLayout!!.addDrawerListener(toggle!!)
        drawerLayout!!.setDrawerTitle(Gravity.START, getString(R.string.app_name) + " " +getString(R.string.app_version))
        toggle!!.syncState()
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)

        // Treats a visible-frame height well below the root height as an open keyboard: with a
        // 1920-pixel root and a 1000-pixel visible frame the gap is 920, more than 640, so the
        // drawer menu is hidden until the keyboard closes.
        drawerLayout!!.getViewTreeObserver().addOnGlobalLayoutListener {
            val r = Rect()
            drawerLayout!!.getWindowVisibleDisplayFrame(r)
            val screenHeight = drawerLayout!!.getRootView().getHeight()
            val keypadHeight = screenHeight - (r.bottom - r.top)
            if (keypadHeight > screenHeight / 3) {
                navigationView.visibility = View.INVISIBLE
            } else {
                navigationView.visibility = View.VISIBLE
            }
        }

        //Initializing viewPager
        val viewPager: ViewPager = findViewById(R.id.pager)


        // The page count comes from the tabs just added, so tabs and pages stay equal in number.
        val adapter = MyPagerAdapter(supportFragmentManager, tabLayout.tabCount,this)


        viewPager.adapter = adapter
        // Keeps both ways in step: swiping selects the tab, and selecting a tab moves the pager
        // and restyles through setFragmentNr.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
                setFragmentNr(tab.position)
                }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

        val menu = navigationView.menu
        // The pro version hides the pro info entry; the free version hides data sharing, both
        // imports and the graphic.
        if (isProVersion) {

            val menuItem = menu.findItem(R.id.nav_info_pro)
            if (menuItem != null) {
                menuItem.isVisible = false
            }


        } else {

            var menuItem = menu.findItem(R.id.nav_data)
            if (menuItem != null) {
                menuItem.setTitle(R.string.nav_info_pro)
            }
            menuItem = menu.findItem(R.id.nav_sql_import)
            if (menuItem != null) {
                menuItem.isVisible = false
            }
            menuItem = menu.findItem(R.id.nav_import)
            if (menuItem != null) {
                menuItem.isVisible = false
            }
            menuItem = menu.findItem(R.id.nav_data)
            if (menuItem != null) {
                menuItem.isVisible = false
            }
            menuItem = menu.findItem(R.id.nav_graphic)
            if (menuItem != null) {
                menuItem.isVisible = false
            }
        }

        // A missing stored version counts as an empty string, so the news dialog also shows on
        // first start; storing the current version afterwards shows it once per version.
        var saveVersion = getVersion()
        if (saveVersion == null) {
            saveVersion = ""
        }
        if (saveVersion != getString(R.string.app_version)) {
            startNews()
        }
        setVersion(getString(R.string.app_version))
    }

    /**
     * Reloads the current person's bookings each time the screen becomes visible and asks for
     * storage write permission while it is not granted.
     */
    override fun onStart() {
        super.onStart()
        model!!.loadData(headRecord.id)

        val permissionCheck = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_PERMISSION_ACCESS_STORAGE)
        }
        // Restores toolbar styling for the tab that was shown before.
        setMyToolbar(_fragmentNr)
    }

    /**
     * Marks one record by list position, then updates the delete item's visibility.
     */
    fun updateSelected(position: Int, b: Boolean) {
        model!!.getRecord(position).selected = b
        checkDelete()
    }

    /**
     * Selects or clears all loaded records at once.
     */
    fun updateSelected(b: Boolean) {
        for (r in model!!.elems) {
            r.selected = b
        }
        checkDelete()
    }

    /**
     * The delete item needs both a nonzero selection count and isDeleteOn.
     */
    fun checkDelete() {
        val anz = model!!.selectAnz
        menuDelete?.isVisible = anz > 0 && isDeleteOn
    }

    /**
     * Reloads bookings for the current person and refreshes all four pages, creating any page
     * fragment not yet built. The toolbar is styled as tab 0 while _fragmentNr stays unchanged.
     */
    fun notifyView() {
        model!!.loadData(headRecord.id)
        setMyToolbar(0)
        getMyTaschengeldFragment().notifyView()
        getMyCatFragment().notifyView()
        getMyCatFragmentYear().notifyView()
        getMyMonthFragment().notifyView()
    }

    public override fun onDestroy() {
        super.onDestroy()
        drawerLayout!!.removeDrawerListener(toggle!!)
    }

    /**
     * Back first closes an open drawer and only otherwise leaves the screen.
     */
    public override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Keeps references to the print and delete items; print is visible only in the pro version,
     * and delete starts hidden until checkDelete shows it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action_bar, menu)
        menuPrint = menu.findItem(R.id.action_print)
        if (menuPrint != null) {
            menuPrint!!.isVisible = isProVersion
        }
        menuDelete = menu.findItem(R.id.action_delete)
        menuDelete!!.isVisible = false
        return true
    }

    /**
     * Handles the known items and still passes every item to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_delete -> startDeleteSelected()
            R.id.action_info -> startInfo()
            R.id.action_print -> startPrint()
            R.id.action_settings -> startSettings()
        }
        return super.onOptionsItemSelected(item)
    }

    fun delete(id: Long) {
        model?.delete(id)
    }

    /**
     * Creates the booking model if it is still null, so an insert can run even before onCreate's
     * model exists; update does the same.
     */
    fun insert(data: BuchungData) {
        if (model == null)
            model = BuchungDataModel(this)
        model!!.insert(data)
    }

    fun update(data: BuchungData) {
        if (model == null)
            model = BuchungDataModel(this)
        model!!.update(data)
    }

    /**
     * Runs the chosen drawer action and closes the drawer for any item, known or not.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.nav_data -> startDataShare()
            R.id.nav_graphic -> startGraphic()
            R.id.nav_settings -> startSettings()
            R.id.nav_import -> startImport()
            R.id.nav_sql_import -> startSqlImport()
            R.id.nav_export -> startExport()
            R.id.nav_sql_export -> startSqlExport()
            R.id.nav_info -> startInfo()
            R.id.nav_report_data -> startReportData()
            R.id.nav_info_pro -> startInfoPro()
        }

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    private fun startNews() {
        message(getString(R.string.show_news), resources.getString(R.string.show_news_msg) + "\n\n" + getString(R.string.app_footnote)+"" + Revision().revision)
    }

   /**
    * The date-range report dialog is pro-only; the free version shows a message instead.
    */
   private fun startReportData() {
        if (isProVersion) {
            StartReportDialog().showAlertDialog(this)
        } else {
            message("Info", getString(R.string.report_msg_pro))
        }

    }

    /**
     * Collects loaded bookings whose datum lies between date1 and date2, both inclusive, by string
     * comparison, so the range matches date order only when the stored strings sort like dates.
     * Only records of the current person are in model.
     */
    fun reportCallback(date1: String, date2: String, breakPerMonth: Boolean = false) {
        val findRecords = ArrayList<BuchungData>()
        for (r in model!!.elems) {
            if (r.datum.compareTo(date1) >= 0) {
                if (r.datum.compareTo(date2) <= 0) {
                    findRecords.add(r)
                }
            }
        }
        val report = Report(this)
        report.startBookingPdf(this, appName, findRecords, breakPerMonth)
    }

    /**
     * Pro-only: loads a separate model for the current person, joins its data lines with line
     * breaks and offers them as plain text through the system share chooser.
     */
    private fun startDataShare() {
        if (isProVersion) {
            val model = BuchungDataModel(this)
            model.loadData(headRecord.id)

            var text = ""
            for (t in model.getDataStringArray()) text += t + "\n"
            val share = Intent()
            share.setAction(Intent.ACTION_SEND)
            share.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name) + " " + getString(R.string.app_version))
            share.putExtra(Intent.EXTRA_TEXT, text)
            share.setType("text/plain")
            startActivity(Intent.createChooser(share, resources.getText(R.string.send_to)))
        }
        else message(R.string.show_info_pro, R.string.show_info_pro_text)
    }

    /**
     * Writes the whole database as one string to FILENAME_SQL.
     */
    private fun startSqlExport() {
        writeOpenFile("",FILENAME_SQL,DatabaseSaveRestore(this).saveAllAsString())
    }

    /**
     * Pro-only; the confirmation dialog carries REQUEST_SQL so doImport picks the SQL path.
     */
    private fun startSqlImport() {
        if (isProVersion) {
            DoImportDialog().createDialog(this, REQUEST_SQL, getString(R.string.imp_data), getString(R.string.msg_restore)).show()
        } else {
            message(R.string.info, R.string.no_pro_version)
        }
    }

    /**
     * Writes the database as text lines to FILENAME_DATA.
     */
    private fun startExport() {
        writeOpenFile("",FILENAME_DATA,DatabaseSaveRestore(this).saveDbAsTextArray(datasource))
    }

    /**
     * Builds the document path of FILENAME_SQL inside the app directory, records the name in
     * LdMainActivity.IoFileName and continues only when a database is open.
     */
    private fun doSqlImport()
    {
        val uri = Uri.parse(FileUtil.getDocumentString(getString(R.string.app_dir)) + File.separator + FILENAME_SQL)
        LdMainActivity.IoFileName = FILENAME_SQL
        val db = database
        if (db != null) {
            checkReadAccess( db,uri)
        }

    }
    

    /**
     * Imports for the current person, reports the two counts returned in counts[0] and counts[1],
     * then reloads the bookings and refreshes all views.
     */
    private fun doImportFileOld()
    {
        val fu = DatabaseSaveRestore(this)

        val counts= fu.import(headRecord.id)
        val titel = getString(R.string.imp_data)
        message(titel, getString(R.string.msg_imp_rec) + "\n  " + counts[0] + "\n" + getString(R.string.msg_imp_von) + "\n   " + counts[1])
        model!!.loadData(headRecord.id)
        model!!.notifyAllViews()

    }

    /**
     * Same as doSqlImport, but for the text export file FILENAME_DATA.
     */
    private fun doImportFile()
    {
        val uri = Uri.parse(FileUtil.getDocumentString(getString(R.string.app_dir)) + File.separator + FILENAME_DATA)
        LdMainActivity.IoFileName = FILENAME_DATA
        var db= database
        if (db != null) {
            checkReadAccess(db,uri)
        }

    }

    /**
     * REQUEST_FILE selects the text import; any other code falls through to the SQL import.
     */
    fun doImport(requestCode: Int) {
        if (requestCode == REQUEST_FILE)
            doImportFile()
        else
            doSqlImport()
    }

    


    
    private fun startImport() {
        if (isProVersion) {
            DoImportDialog().createDialog(this, REQUEST_FILE, getString(R.string.imp_data) + "  " + appName, getString(R.string.msg_restore)).show()
        } else {
            message(R.string.info, R.string.no_pro_version)
        }
    }

    /**
     * REQUEST_GRAFIC has no branch in onActivityResult, so nothing is refreshed when the graphic
     * screen closes.
     */
    private fun startGraphic() {
        startActivityForResult(Intent(applicationContext, MonthGraphic::class.java), REQUEST_GRAFIC)
    }


    /**
     * On return, onActivityResult re-evaluates whether the person chooser is shown.
     */
    private fun startSettings() {
        startActivityForResult(Intent(applicationContext, SettingActivity::class.java), REQUEST_ACTIVITY_SETTING)
    }

    /**
     * INVISIBLE rather than GONE, so the button keeps its layout space.
     */
    fun setFloatOff() {
        findViewById<FloatingActionButton>(R.id.fab).visibility=View.INVISIBLE
    }

    fun setFloatOn(small: Boolean) {
        findViewById<FloatingActionButton>(R.id.fab).visibility=View.VISIBLE
        if(small)
        findViewById<FloatingActionButton>(R.id.fab).size=FloatingActionButton.SIZE_MINI
        else
            findViewById<FloatingActionButton>(R.id.fab).size=FloatingActionButton.SIZE_NORMAL
    }

    override fun startInfo() {
        message(getString(R.string.app_name) + " " + getString(R.string.app_version), getString(R.string.msg_text_info))
    }

    private fun startInfoPro() {
        message(getString(R.string.show_info_pro), getString(R.string.show_info_pro_text))
    }

    /**
     * Tab 0 opens the date-range report; tab 1 asks for month output with mode 1; tabs 2 and 3
     * both ask for category output with mode 2, matching the two callModes callbackList handles.
     */
    override fun startPrint() {
        when(_fragmentNr) {
            0-> startReportData()
            1 -> startDialogOutput(getString(R.string.report_title_month), 1)
            2 -> startDialogOutput(getString(R.string.report_title_cat), 2)
            3 -> startDialogOutput(getString(R.string.report_title_cat), 2)
        }
    }

    /**
     * Shows the number of selected records in the confirmation; a yes arrives in
     * callbackYesNoDialog as REQUEST_DELETE_SELECTED.
     */
    private fun startDeleteSelected() {
        val count = model!!.selectAnz
        startYesNoDialog(REQUEST_DELETE_SELECTED, getString(R.string.dialog_delete_title), getString(R.string.dialog_delete_msg) + "\n" + count + " " + getString(R.string.dialog_delete_msg_2))
    }

    /**
     * callMode picks the data (1 month totals, 2 category totals of month 0 and month 1) and mode
     * the format (1 PDF, 2 CSV, 0 HTML). Files are named after the current database date string.
     * Any other value does nothing.
     */
    override fun callbackList(callMode: Int, mode: Int) {
        val report = Report(this)
        val datum = StringUtil.getCurrentDbDateString()
        when (callMode) {

            1 -> when (mode) {
                1 -> report.startMonatPdf(appName, model!!.getMonthRecords().list)
                2 -> {
                    val l = ArrayList<ArrayList<String>>()
                    for (b in model!!.getMonthRecords().list) {
                        // Each month record's toString becomes one CSV row.
                        l.add(ArrayList(b.toString().split(*charArrayOf())))
                    }
                    startCSVShow(getString(R.string.app_dir).trim(), "$datum.csv", l)
                }
                0 -> {
                    val htm = Report.getHtmlStringFromListRecord(this, "", model!!.getMonthRecords().list)
                    val htmlList = ArrayList<String>()
                    for (t in htm.split("\n")) htmlList.add(t)
                    writeHtmlFile(getString(R.string.app_dir).trim(), "$datum.html", htmlList, applicationId)
                }
            }

            2 -> when (mode) {
                1 -> {
                    report.startCatPdf(appName, model!!.getCategoryRecordsMonth(0).list, model!!.getCategoryRecordsMonth(1).list)
                }
                2 -> {
                    val l = ArrayList<ArrayList<String>>()
                    for (b in model!!.getCategoryRecordsMonth(0).list) {
                        l.add(ArrayList(b.toString().split(*charArrayOf())))
                    }
                    // An empty row separates the category totals of the two months in the CSV.
                    l.add(ArrayList())
                    for (b in model!!.getCategoryRecordsMonth(1).list) {
                        l.add(ArrayList(b.toString().split(*charArrayOf())))
                    }
                    startCSVShow(getString(R.string.app_dir).trim(), "$datum.csv", l)
                }
                0 -> {
                    val htm = Report.getHtmlCatString(this, "", model!!.getCategoryRecordsMonth(0).list, model!!.getCategoryRecordsMonth(1).list)
                    val htmlList = ArrayList<String>()
                    for (t in htm.split("\n")) htmlList.add(t)
                    writeHtmlFile(getString(R.string.app_dir).trim(), "$datum.html", htmlList, applicationId)
                }
            }
        }
    }

    private fun startDialogOutput(title: String, mode: Int) {
        // The output choices come from one resource string split at semicolons, with trailing
        // empty entries dropped.
        val reportList = getString(R.string.report_list).split(";".toRegex()).dropLastWhile{it.isEmpty()}.toTypedArray()

        val fm = supportFragmentManager
        val bundle = Bundle()
        bundle.putStringArray(OutputDialog.KEY_TEXT, reportList)
        bundle.putString(OutputDialog.TITLE, title)
        bundle.putInt(OutputDialog.MODE, mode)
        val d = OutputDialog()
        d.arguments = bundle
        d.show(fm, "Alertdialog")
    }




    /**
     * A new booking belongs to the current person through pid before it goes to the editor.
     */
    private fun startInsert() {
        val rec = BuchungData()
        rec.pid = headRecord.id
        startEdit(rec)
    }

    /**
     * Keeps the record so a later delete confirmation knows which one to remove, then opens the
     * editor with the record's fields in the intent.
     */
    fun startEdit(rec: BuchungData) {
    
        this.buchungData = rec
        startActivityForResult(rec.getFilledIntent(Intent(this, TaschengeldEdit::class.java)), INPUT_ACTIVITY_RESULT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == INPUT_ACTIVITY_RESULT && data != null) {
            // 1: record saved, 2: deletion requested
            if (resultCode == STATUS_SAVE) {
                val rec = BuchungData.getRecFomIntent(data)
                // A negative id marks a record not yet stored, so it is inserted; any other id
                // updates the existing row.
                if (rec.id < 0) {
                    insert(rec)
                } else {
                    update(rec)
                }
            }
            if (resultCode == STATUS_DELETE) {
                // The record comes back in the result, so a rebuilt screen knows which one to delete.
                buchungData = BuchungData.getRecFomIntent(data)
                // Reusing INPUT_ACTIVITY_RESULT as the dialog code makes callbackYesNoDialog
                // delete buchungData's id on yes.
                startYesNoDialog(requestCode, getString(R.string.dialog_delete_title2), getString(R.string.dialog_delete_msg2))
            }
        }
        // After person editing the list is reloaded and the first person becomes current again.
        if (requestCode == REQUEST_ACTIVITY_HEAD) {
            headModel!!.loadData()
            headRecord = headModel!!.getRecord(0)
            // The first person is shown again, so its bookings are loaded too.
            notifyView()
            showSpin()
        }
        // Settings may have switched S_CHOOSE, so the chooser visibility is re-applied.
        if (requestCode == REQUEST_ACTIVITY_SETTING) {
            if(isProVersion&&(isPref(Settings.S_CHOOSE, false))) {
                chooseLayout?.visibility = View.VISIBLE
                showSpin()
            } else {
                chooseLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * Acts only on yes: a single delete removes buchungData, a bulk delete removes all selected
     * records and hides the delete item and the main page's selection bar.
     */
    override fun callbackYesNoDialog(retValue: Int, answer: Boolean) {
        if (answer) {
            if (retValue == INPUT_ACTIVITY_RESULT) {
                model?.delete(buchungData.id)
            } else if (retValue == REQUEST_DELETE_SELECTED) {
                model?.deleteSelected()
                isDeleteOn = false
                menuDelete?.isVisible = false
                getMyTaschengeldFragment().layoutSelect?.visibility = View.GONE
            }
        }
    }

    /**
     * Makes the spinner's chosen person current; spinner positions match headModel record
     * positions because showSpin fills the spinner from the same model.
     */
    inner class HeadSelectedListener : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val rec = headModel?.getRecord(position)
            if (rec != null) {
                // Bookings are reloaded only when the person actually changed, but the toolbar is
                // restyled every time.
                val gleich = headRecord.id == rec.id
                headRecord = rec
                if (!gleich) notifyView()
                setMyToolbar(_fragmentNr)
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
            TODO("not implemented")
        }
    }

    /**
     * Returns true so the long click counts as handled.
     */
    private fun startHeadDialog(): Boolean {
        startActivityForResult(Intent(applicationContext, HeadDataActivity::class.java), REQUEST_ACTIVITY_HEAD)
        return true
    }

    /**
     * Fills the spinner with the person names and wires selection and long click, which opens
     * person management.
     */
    private fun showSpin() {
        val head = headModel!!.getNames()
        val spinner = findViewById<Spinner>(R.id.spinner)
        spinner.onItemSelectedListener = HeadSelectedListener()
        spinner.setOnLongClickListener { startHeadDialog() }

        val dataAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, head)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = dataAdapter
    }


        /**
         * Returns the activity's cached fragments by position, with any position above 3 falling
         * back to the main page; only the visible page is resumed.
         */
        class MyPagerAdapter(fm: FragmentManager, private var mNumOfTabs: Int, val activity: TaschengeldActivity) :FragmentStatePagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return mNumOfTabs
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> activity.getMyTaschengeldFragment()

                1 -> activity.getMyMonthFragment()

                2 -> activity.getMyCatFragment()

                3 -> activity.getMyCatFragmentYear()

                else -> activity.getMyTaschengeldFragment()
            }
        }
    }


    /**
     * Confirmation before an import; yes runs doImport with the given request code.
     */
    class DoImportDialog {

        fun createDialog(activity: TaschengeldActivity, reqcode: Int, msgTitle: String, msg: String): AlertDialog {
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(msg).setTitle(msgTitle)
            builder.setPositiveButton(activity.getString(R.string.dialog_button_yes)) { dialog, id ->
                activity.doImport(reqcode)
                dialog.dismiss()
            }
            builder.setNegativeButton(activity.getString(R.string.dialog_button_no)) { dialog, id -> dialog.dismiss() }
            val dialog = builder.create()


            // The dialog is shown before its buttons are looked up, because AlertDialog creates
            // them only when shown; the buttons are then recolored.
            dialog.show()
            val pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            pbutton?.setTextColor(activity.colorAccent2)
            val nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            nbutton?.setTextColor(activity.colorAccent2)
            dialog.show()
            return dialog
        }
    }
}
