/*
 * Base activity that imports SQL dumps into a SQLite database, exports text through the storage
 * access framework, shows HTML and CSV in a viewer app, and opens date, time, message and wait
 * dialogs. For an import, checkReadAccess stores the database and file name and opens the
 * open-document picker. Its result goes through onActivityResult, readFile and readDbFile to
 * insertSQLs, and InfoInsertSQL then shows the count. For an export, writeOpenFile stores the text
 * and name and opens the create-document picker, and its result reaches writeFile, which writes
 * that stored text. The database must be set through setAppData or checkReadAccess before an
 * import, and onDestroy closes it.
 */
package de.selvevel.ldsoftlib

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.util.Log
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment

import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

/**
 * Abstract so subclasses supply the screens; date and time picker results and the yes/no and list
 * callbacks land here and go to open hooks, together with the request code saved when the picker
 * was started.
 */
abstract class LdMainActivity : LdColor(), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, ICallbackYesNoDialog, InterfaceCallbackInt {

    /**
     * These values are process-wide: errImportStr and IoFileName are shared by every instance and
     * outlive recreate(), so a picker result that arrives in a rebuilt activity still finds the
     * file name.
     */
    companion object {
        const val SORT_ASC = "bsort_desc"
        const val SHOW_HOME = "bshow_home"
        const val APP_VERSION = "app_version"
        const val GPSON = "bgpson"

        var errImportStr = ArrayList<String>()
        var IoFileName = ""

        const val PERMISSIONS_REQUEST_CHECK = 125

        const val STATUS_NONE = 0
        const val STATUS_SAVE = 1
        const val STATUS_DELETE = 2
        const val STATUS_NO_DELETE = 4

    }

    private val REQUEST_PERMISSION = 121
    /**
     * Separator count after which splitString cuts a chunk: the cut comes at the 61st "),(", so
     * each full chunk holds 61 rows.
     */
    private val ANZ_INPUT = 60
    /**
     * Request codes of the open date or time picker; they are kept in the instance state so that a
     * picker result after rotation is routed with the right code.
     */
    private var dateRequest = 0
    private var timeRequest = 0
    private var sqlString: String? = null
    val REQUEST_ACCESS_READ_FILE = 2329
    val REQUEST_ACCESS_WRITE_FILE = 2330
    val REQUEST_ACCESS_CREATE_DIR = 2331
    var database: SQLiteDatabase? = null
    var lastDateBtn: TextView? = null
    /**
     * Text and file name waiting for the create-document result. writeOpenFile sets them and
     * writeFile reads them later, so a second export started before the first returns replaces
     * them.
     */
    var saveStringList = ArrayList<String>()
    var saveFilename = ""
    var appDir = ""

    /**
     * Takes no permissions and checks nothing; it returns true, so both readDbFile overloads go
     * straight to the import.
     */
    fun isRequestGranted(): Boolean {
        return true
    }

    fun isSortAsc() : Boolean {
        return PreferencesUtil.isPrefBoolean(this, SORT_ASC)
    }

    fun isGpsOn() : Boolean {
        return PreferencesUtil.isPrefBoolean(this, GPSON)
    }

    fun setAppData(database : SQLiteDatabase, appDir : String) {
        this.database = database
        this.appDir = appDir
    }

    /**
     * Asks for all permissions at once, then checks each one and asks again for every one not yet
     * granted. The check sees the state before the user answers, so false comes back while any
     * permission is pending. Missing names are cut to the part after the last dot and joined by
     * newlines. The toast appears only when that text is longer than 10 characters:
     * "ACCESS_FINE_LOCATION\n" (21) shows it, while "CAMERA\n" (7) alone does not.
     */
    fun isRequestGranted(permissions: Array<String>, isStart: Boolean = false): Boolean {
        var isAll = true
        var ret = ""
        ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_CHECK)
        for (perm in permissions) {
            if (ContextCompat.checkSelfPermission(this,perm) != PackageManager.PERMISSION_GRANTED) {
                val isGranted = perm.substringAfterLast(".") + "\n"
                ret += isGranted
                ActivityCompat.requestPermissions(this, arrayOf(perm), PERMISSIONS_REQUEST_CHECK)
                isAll = false
            }
        }
        if (ret.length > 10) {            // Show the Text
            if (isStart) {
                Toast.makeText(this, getString(R.string.permission_title) +"\n\n"+ ret, Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this,getString(R.string.permission_value) +ret, Toast.LENGTH_LONG).show()
            }
        }
        return isAll
    }

    /**
     * Cuts the row list that follows VALUES into statements of at most 61 rows. Each cut is made
     * at a separator, the header sql1 is put in front of the chunk, and the search restarts in the
     * rest. With header "INSERT INTO t VALUES (" and rows "1,'a'),(2,'b'", there are fewer than 61
     * separators, so the single result is "INSERT INTO t VALUES (1,'a'),(2,'b');". Full chunks get
     * no ");"; insertSQLs adds it.
     */
    private fun splitString(sql1 : String, line : String) : ArrayList<String> {
        var pipe = 0
        var tPipe = 0
        var ret = ArrayList<String>()
        var tLine = line
        do {
            // pipe+1 skips the separator just found; after a cut pipe is 1, so the search in the
            // new rest starts at index 2.
            pipe = tLine.indexOf("),(",pipe+1)
            tPipe++
            if (tPipe > ANZ_INPUT && pipe > 0) {
                val lin = tLine.substring(0,pipe)
                ret.add(sql1+lin)
                tLine = tLine.substring(pipe+3)
                pipe = 1
                tPipe = 0
            }
        } while (pipe > 0)
        // The remaining rows are closed with ");". A blank remainder is dropped.
        if (tLine.isNotBlank())
            ret.add(sql1+tLine+");")
        return ret
    }

    /**
     * True only when a database is set and execSQL throws no SQLException; with no database
     * nothing runs and false is returned.
     */
    private fun executeSQL(sql : String) : Boolean {
        try {
            if (database != null) {
                database!!.execSQL(sql)
                return true
            }
        } catch (e: SQLException) {
            Log.v("SQL-ERR", e.message.toString())
            return false
        }
        return false
    }

    /**
     * Imports the lines of an SQL dump and returns [inserted rows, attempted rows], or [-1, 0] for
     * an empty list. The first line is skipped. Each later line gets a statement header: its own
     * text before "(" for INSERT lines, otherwise "INSERT INTO " plus that text. Its rows are then
     * split into 61-row chunks. A chunk that fails as a whole is retried row by row, and every
     * failing row is collected in errImportStr, which is cleared at the start.
     */
    fun insertSQLs(lines: ArrayList<String>): IntArray {
        val ret = IntArray(2)
        var sql = ""
        errImportStr.clear()
        ret[0] = -1
        if (lines.isEmpty())
            return ret
        var splitArray = ArrayList<String>()

        ret[0] = 0
        ret[1] = 0
        var i=0
        for (entry in lines) {
            var line = entry
            if (i>0) {
                // Only the part before the last CREATE is kept, and the header built for an
                // earlier line is reused for its rows.
                if (line.contains("CREATE")) {  // Wenn eine weitere Tabelle ist
                    line = line.substringBeforeLast("CREATE")
                } else {
                    sql = "INSERT INTO " + line.substringBefore("(") // Neuer Befehlkopf.
                        .replace("`", "") + " ("
                    if (line.contains("INSERT INTO"))  // Für Datensätze
                        sql = line.substringBefore("(")
                            .replace("`", "") + " ("
                }
                val recSql = line.substringAfter("(").substringBefore(");") // Alle Daten
                // This skips only the empty header, which is still set while no header has been
                // built, because every built header is longer than 10 characters.
                if (sql.length > 10)
                    splitArray.addAll(splitString(sql, recSql))  // Alle Daten splitten
            }
            i++
        }
        if (splitArray.size > 0) {
            for (line in splitArray) {
                // Every NULL that stands as a value of its own, between '(' or ',' and ',' or ')',
                // is replaced by an empty string literal; NULL within a word of a text stays.
                val nullsReplaced = line.replace(Regex("(?<=[(,])\\s*NULL\\s*(?=[,)])"), "''")
                // Chunks cut by splitString lack the closing ");"; this adds it, so every
                // statement ends properly.
                val sql = if (nullsReplaced.contains(");")) nullsReplaced else nullsReplaced+");"
                val erg: List<String> = sql.substringAfter("VALUES").split("),(")
                if (executeSQL(sql)) {
                    // Rows after VALUES are told apart by "),(", so a column list and a ')' in a
                    // text do not count. "… VALUES (1,'a'),(2,'b');" splits into 2 parts, which
                    // counts as 2 rows in both totals.
                    ret[1] += erg.size
                    ret[0] += erg.size
                    continue
                }

                // Fallback: the chunk is split into one statement per row, so the good rows still
                // go in. For "INSERT INTO t VALUES (1,'a'),(2,'b');" it runs "INSERT INTO t VALUES
                // (1,'a');" and then "INSERT INTO t VALUES (2,'b');".
                val arr = ArrayList<String>()
                val cmd = sql.substringBefore("VALUES")+"VALUES "

                var line = sql.substringAfter("VALUES")
                while (line.contains("),(")) {
                    val ln = line.substring(0, line.indexOf("),(") )
                    arr.add(cmd+"$ln);")
                    line = "("+line.substring(line.indexOf("),(")+3)
                }
                arr.add(cmd+line)
                for (rowSql in arr) {
                    // Every retried row counts as attempted; only successes raise the insert
                    // count.
                    ret[1]++
                    if (executeSQL(rowSql)) {
                        ret[0]++
                        continue
                    }
                    errImportStr.add("$rowSql\n")
                }
            }
        }
        return ret
    }

    /**
     * An empty list means the file gave no lines, so the error names the source given in msg.
     * Otherwise the result goes to InfoInsertSQL. Only an empty list yields -1, so here the title
     * is the import title together with the count of inserted rows.
     */
    private fun readDbInsert(sqlImpStr: ArrayList<String>, msg: String) {
        if (sqlImpStr.isEmpty()) {
            message(getString(R.string.error_title), getString(R.string.error_file) +"\n"+ msg)
            return
        }
        val ret = insertSQLs(sqlImpStr)
        var title = getString(R.string.error_title)
        var msg1 = getString(R.string.error_file)
        if (ret[0] > -1) {
            title = getString(R.string.msg_import_title)
            msg1 = getString(R.string.msg_import_info1) + "  " + "${ret[0]}"+"\n"
        }

        val importInfo = Intent(applicationContext, InfoInsertSQL::class.java)
        importInfo.putExtra("TITLE", title)
        importInfo.putExtra("MSG", msg1)
        startActivity(importInfo)

    }

    /**
     * recreate() runs after every call, also after the toast. It destroys this instance, and its
     * onDestroy closes the database, so the rebuilt activity must set the database again.
     */
    fun readDbFile(uri: Uri?) {
        if (isRequestGranted())
            readDbInsert(FileUtil.readUriFile(this, uri), uri.toString())
        else
            Toast.makeText(this, getString(R.string.done_permission), Toast.LENGTH_LONG).show()

        recreate()
    }

    /**
     * The same import, but from a named file in a directory, and without recreating the activity.
     */
    fun readDbFile(exportDir: String, fileName: String) {
        if (isRequestGranted())
            readDbInsert(FileUtil.readDocumentFile(this, exportDir, fileName), exportDir + File.separator + fileName)
        else
            Toast.makeText(this, getString(R.string.done_permission), Toast.LENGTH_LONG).show()

    }

    /**
     * Routes picker results by request code; a cancelled picker or a result without a uri does
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        when (requestCode) {
            REQUEST_ACCESS_READ_FILE -> if (resultCode == Activity.RESULT_OK) {
                resultData?.data?.also { uri ->
                    readFile(uri)
                }
            }
            REQUEST_ACCESS_WRITE_FILE -> if (resultCode == Activity.RESULT_OK) {
                resultData?.data?.also { uri ->
                    writeFile(uri)
                }
            }
            REQUEST_ACCESS_CREATE_DIR -> if (resultCode == Activity.RESULT_OK) {
                resultData?.data?.also { uri ->
                    createDirForFileWrite(uri)
                }
            }
        }
    }

    /**
     * Above API 31 the file name that checkReadAccess stored in IoFileName decides, and a choice
     * without ".sql" is ignored with no message. On older versions the uri text itself must
     * contain ".sql", otherwise a wrong-type message is shown.
     */
    fun readFile(uri: Uri) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            if (IoFileName.contains(".sql"))
                readDbFile(uri)
        } else {
            val fileName = uri.toString()
            if (fileName.contains(".sql"))
                readDbFile(uri)
            else
                message(R.string.title_false_type, R.string.msg_false_type)
        }
    }

    /**
     * Reads the display name from the first row of the provider's cursor; a null cursor throws.
     */
    private fun queryName(uri: Uri): String {
        val returnCursor = contentResolver.query(uri, null, null, null, null)!!
        val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        returnCursor.moveToFirst()
        val name = returnCursor.getString(nameIndex)
        returnCursor.close()
        return name
    }

    private fun alterDocument(uri: Uri, sArr: ArrayList<String>) {
        try {
            // Opens in "wt" mode, so a longer old file is cut off, and writes each string as UTF-8
            // bytes in list order. A write error is shown instead of the "saved" message.
            contentResolver.openFileDescriptor(uri, "wt")?.use {
                FileOutputStream(it.fileDescriptor).use {
                    for (s in sArr) {
                        it.write(s.toByteArray())
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            message(getString(R.string.error_title), e.message.toString())
            return
        }
        // An .html document gets no saved message, because writeFile opens it for viewing instead.
        if (uri.toString().substringAfterLast(".") != "html") {
            val fN = queryName(uri)
            message(getString(R.string.msg_saved), fN)
        }
    }

    /**
     * Called with the uri chosen in the create-document picker. It writes the list that
     * writeOpenFile stored, and for an .html name it then opens the document in a viewer.
     */
    fun writeFile(uri: Uri) {
        Log.d("Write: ",uri.toString())
        alterDocument(uri, saveStringList)
        if (saveFilename.contains(".html"))
            startHtmlBrowserUri(uri)
    }

    /**
     * Turns a document-tree path into a storage path: "/tree/primary:Docs" gives
     * "/storage/emulated/0/Docs", "/tree/home:Docs" gives "/storage/emulated/0/Download/Docs", and
     * "/tree/XYZ:Docs" gives "/storage/XYZ/Docs". It then starts the create-document picker for
     * the stored name and text.
     */
    fun createDirForFileWrite(uri: Uri) {
        val path = Uri.decode(uri.path)
        val folder: String
        folder = if (path.contains("/tree/home:")) {    // /tree/home:
            path.replace("/tree/home:", "/storage/emulated/0/Download/")
        } else {
            if (path.contains("/tree/primary")) {  // /tree/primary
                path.replace("/tree/primary:", "/storage/emulated/0/")
            } else {
                path.replace("/tree/", "/storage/").replace(":", "/")
            }
        }

        Log.d("DIR", folder)

        writeOpenFile(folder,saveFilename,saveStringList)

    }

    /**
     * The chosen tree comes back with REQUEST_ACCESS_CREATE_DIR and goes to createDirForFileWrite.
     */
    fun openDirectory(pickerInitialUri: Uri) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        intent.flags = (Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri)
        startActivityForResult(intent, REQUEST_ACCESS_CREATE_DIR)
    }

    /**
     * Stores the text and name for writeFile and lets the user pick the target in the
     * create-document picker. The MIME type comes from the extension, so "report.csv" gives
     * "application/csv". The writing happens later, from onActivityResult, so the returned string
     * is always empty.
     */
    fun writeOpenFile(exportdir: String, fileName: String, sArr: ArrayList<String>): String {
        saveStringList = sArr
        saveFilename = fileName
        val fExt = fileName.substringAfterLast('.')
        val mType = "application/$fExt"

        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = mType
            putExtra(Intent.EXTRA_TITLE, fileName)
        }
        startActivityForResult(intent, REQUEST_ACCESS_WRITE_FILE)
        return ""
    }

    /**
     * Writes the joined strings to a file in the external cache dir, replacing the content if the
     * file exists, and marks it for deletion when the VM exits. It then opens the file through
     * FileProvider and returns the path of that cache file.
     */
    fun writeHtmlFile(
        appDir: String,
        fileName: String,
        sArr: ArrayList<String>,
        applicationId: String
    ): String {
        val dir = getExternalCacheDir()

        val file = File(dir?.path + File.separator + fileName)
        file.deleteOnExit()
        file.createNewFile()
        file.writeText(sArr.joinToString(""))
        startHtmlBrowser1(file, applicationId)
        return file.absolutePath
    }

    /**
     * Builds an HTML report from the table rows with ReportUtil and shows it the same way as a
     * ready document.
     */
    fun startHtml(
        dir: String,
        fn: String,
        applicationId: String,
        reportTitle: String,
        arr: ArrayList<ArrayList<String>>
    ) {
        val html = ReportUtil.getHtmlString(reportTitle, arr)
        writeHtmlFile(dir, fn, html, applicationId)
    }

    fun startHtml(dir: String, fn: String, applicationId: String, htmlDocument: ArrayList<String>) {
        writeHtmlFile(dir, fn, htmlDocument, applicationId)
    }

    /**
     * CSV built from table rows is saved through the create-document picker rather than shown
     * directly.
     */
    fun startCSVShow(dir: String, fn: String, arr: ArrayList<ArrayList<String>>) {
        val report = ReportUtil()
        val csv = report.getCsvString(arr)
        writeOpenFile(dir, fn, csv)
    }

    fun startCSVShowFromLines(dir: String, fn: String, arr: ArrayList<String>) {
        val report = ReportUtil()
        val csv = report.getCsvStringFromLines(arr)
        FileUtil.getDocumentDir(this, dir)
        writeOpenFile(dir, fn, csv)
    }

    /**
     * Writes sqlString to the uri in "w" mode and does nothing while it is null; errors on opening
     * or writing are only printed.
     */
    @Throws(FileNotFoundException::class)
    fun alterDocument(uri: Uri) {
        if (sqlString == null)
            return
        var pfd: ParcelFileDescriptor? = null
        try {
            contentResolver.openFileDescriptor(uri, "w")?.use {
                FileOutputStream(it.fileDescriptor).use {
                    it.write((sqlString!!.toByteArray()))
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        pfd = contentResolver.openFileDescriptor(uri, "w");
        message("SAVE New", pfd?.fileDescriptor.toString())
    }

    fun checkReadAccess(database: SQLiteDatabase, uri: Uri) {
        this.database = database
        var mType = "application/*"
        if (Build.VERSION.SDK_INT> Build.VERSION_CODES.S) {
            val fExt = uri.toString().substringAfterLast('.')
            val ext = if (Build.VERSION.SDK_INT != Build.VERSION_CODES.VANILLA_ICE_CREAM && fExt == "sql") "x-sql" else fExt
            mType = "application/$ext"
        }
        val fileName = uri.toString().substringAfterLast('/')

        try {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                type = mType
                putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
                addCategory(Intent.CATEGORY_OPENABLE)
            }
            IoFileName = fileName
            startActivityForResult(intent, REQUEST_ACCESS_READ_FILE)
        } catch (e: IOException) {
            Log.e("Error", e.message.toString())
        }
    }

    /**
     * Shows the message when no version is stored yet or the stored one differs from version, then
     * stores version, so the message appears once per new version.
     */
    fun checkVersion(version : String, title : String, msg : String) {
        val oldVer : String? = getVersion()
        if (oldVer == null || oldVer.isEmpty() || version != oldVer)
            message(title, msg)

        setVersion(version)
    }

    open fun getVersion(): String? {
        return PreferencesUtil.getPref(this, APP_VERSION)
    }

    fun setVersion(version: String) {
        PreferencesUtil.setPref(this, APP_VERSION, version)
    }

    fun startHtmlBrowser(file: File?, buildId: String) {
        if (file != null && file.exists())
            startHtmlBrowser1(file, buildId)
    }

    /**
     * The FileProvider authority is buildId plus ".fileprovider". A file outside the provider's
     * configured paths makes getUriForFile throw, which ends in the "Error: URI" message; a
     * failure to start the chooser is reported by the inner catch.
     */
    private fun startHtmlBrowser1(file: File, buildId: String) {
        try {
            val uri = FileProvider.getUriForFile(this@LdMainActivity, buildId + ".fileprovider", file)
            if (uri != null) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(uri, "text/html")
                intent.flags = (Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)

                try {
                    startActivity(Intent.createChooser(intent, "Send Browser:"))
                } catch (e: Exception) {
                    message(getString(R.string.err_call_browser_title), e.message.toString())
                }
            }
        } catch (et: Exception) {
            message("Error: URI", et.message.toString())
        }
    }

    /**
     * The same viewer start, for a document uri that needs no FileProvider.
     */
    private fun startHtmlBrowserUri(uri: Uri) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "text/html")
            intent.flags = (Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)

            try {
                startActivity(Intent.createChooser(intent, "Send Browser:"))
            } catch (e: Exception) {
                message(getString(R.string.err_call_browser_title), e.message.toString())
            }
        } catch (et: Exception) {
            message("Error: URI", et.message.toString())
        }
    }

    fun startCSVShow(file: File?, buildId: String) {
        startCSVShow1(file, buildId)
    }

    /**
     * A null file throws before the try is reached, so it is not turned into a message.
     */
    private fun startCSVShow1(_file: File?, buildId: String) {
        val path = _file!!.absolutePath
        val file = File(path)
        try {
            val uri = FileProvider.getUriForFile(this@LdMainActivity, buildId + ".fileprovider", file)
            if (uri != null) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(uri, "text/csv")
                intent.flags = (Intent.FLAG_GRANT_READ_URI_PERMISSION)

                try {
                    startActivity(Intent.createChooser(intent, "Send Browser:"))
                } catch (e: Exception) {
                    message(getString(R.string.err_call_browser_title), e.message.toString())
                }
            }
        } catch (et: Exception) {
            message("Error: URI", et.message.toString())
        }
    }

    fun setFabStyle(fab: FloatingActionButton) {
        setFabStyle(fab, colorBackgroundFp, 0.9f)
    }

    /**
     * Trims and parses; empty or invalid text gives 0, so " 42 " gives 42 and "4x" gives 0.
     */
    fun getLong(s: String): Long {
        var r = 0L
        try {
            r = s.trim().toLong()
        } catch (_: Exception) {
        }
        return r
    }

    /**
     * "4,2" gives 0.0, because only a dot is read as the decimal point.
     */
    fun getDouble(s: String): Double {
        var r = 0.0
        try {
            r = s.trim().toDouble()
        } catch (e: Exception) {
        }
        return r
    }

    /**
     * Text outside the Int range, such as "2147483648", also gives 0.
     */
    fun getInt(s: String): Int {
        var r = 0
        try {
            r = s.trim().toInt()
        } catch (e: Exception) {
        }
        return r
    }


    /**
     * Shows MessageDialog in the accent color, and withCallback is passed on to it unchanged.
     */
    fun message(title: String, msg: String, withCallback : Boolean = false) {

        val dialog = MessageDialog.newInstance(title, msg, colorTextAccent, withCallback)
        dialog?.show(supportFragmentManager, "android:showsDialog")

    }

    fun message(t: Int, m: Int) {
        message(getString(t), getString(m))
    }


    /**
     * Only the two request codes are kept. lastDateBtn is not, so after recreation it is null and
     * the default onDataPickerString sets no text.
     */
    protected override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("DATE_REQ", dateRequest)
        outState.putInt("TIME_REQ", timeRequest)
    }

    protected override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        dateRequest = savedInstanceState.getInt("DATE_REQ")
        timeRequest = savedInstanceState.getInt("TIME_REQ")
    }

    /**
     * Remembers the field and the request code for onDateSet and opens the picker with the field's
     * current text.
     */
    fun startDatePickerFragment(etDate: TextView, dateReq: Int = 0) {
        lastDateBtn = etDate
        dateRequest = dateReq
        val d = etDate.text.toString()
        val fragment = DatePickerFragment.newInstance(
            d,
            colorTextAccent
        )
        fragment?.show(supportFragmentManager, "android:datePicker")
    }

    /**
     * By default the date is written into the field that started the picker; subclasses override
     * this to act on reqCode.
     */
    open fun onDataPickerString(reqCode: Int, dateString: String) {
        lastDateBtn?.text = dateString
    }

    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        onDataPickerString(
            dateRequest,
            StringUtil.getViewDateString(year, monthOfYear, dayOfMonth)
        )
    }

    /**
     * No target view is kept here, so the default onTimePickerString does nothing; a subclass must
     * override it to use the time.
     */
    fun startTimePickerFragment(etTime: TextView, timeReq : Int = 0) {
        timeRequest = timeReq
        val d = etTime.text.toString()
        val fragment = TimePickerFragment.newInstance(
            d,
            colorTextAccent
        )
        fragment?.show(supportFragmentManager, "android:timePicker")
    }
    open fun onTimePickerString(reqCode: Int, timeString: String) {

    }

    override fun onTimeSet(view: TimePicker?, hour: Int, min: Int) {
        onTimePickerString(timeRequest, StringUtil.getTimeString(hour, min))
    }


    /**
     * Empty default for the yes/no callback; subclasses override it when they use the dialog.
     */
    override fun callbackYesNoDialog(retValue: Int, retVal: Boolean) {
    }

    override fun callbackList(callMode: Int, mode: Int) {

    }

    fun startYesNoDialog(retValue: Int, msgTitle : String, msg: String) {
        val fragment = YesNoFragment.newInstance(retValue, msgTitle, msg, colorTextAccent)
        fragment?.show(supportFragmentManager, "android:yesNoDialog")
    }

    /**
     * Asks Geocoder for one address. When the address has a locality, all its address lines are
     * joined by newlines; otherwise sub-admin area and postal code are joined by two spaces. No
     * result, or an IOException, gives an empty string.
     */
    fun getGpsAddress(act: AppCompatActivity, loc: Location): String {
        var ret = ""
        val geocoder = Geocoder(act.baseContext, Locale.getDefault())

        try {
            val addresses: List<Address>? = geocoder.getFromLocation(
                loc.latitude,
                loc.longitude,
                1
            ) // Here 1 represent max location result to returned

            if (addresses != null && addresses.size > 0) {
                val address = addresses[0]
                ret = if (address.locality != null) {
                    (0..address.maxAddressLineIndex)
                        .map { address.getAddressLine(it) }
                        .joinToString("\n")
                } else
                    address.subAdminArea + "  " + address.postalCode
            }
        } catch (e: IOException) { }

        return ret;
    }

    /**
     * Hooks for WaitDialog: doRunning runs on a background thread and must not touch views, and
     * doAfterRunning then runs on the UI thread.
     */
    open fun doRunning(mode : Int) {

    }
    open fun doAfterRunning(mode : Int) {

    }

    /**
     * Modal, non-cancelable wait dialog. Each call of onCreateDialog starts doRunning(mode) on a
     * new background thread. doAfterRunning(mode) then runs on the UI thread and closes the
     * dialog. A copy that the system rebuilds after a rotation or restore has no activity and no
     * work of its own, so it closes at once.
     */
    class WaitDialog(private val myActivity: LdMainActivity? = null, val title : String = "", val msg: String = "", val mode: Int = 0, val yesNo: Boolean = false) : DialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = AlertDialog.Builder(requireActivity())
            builder
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.waiting)
                .setCancelable(false)
            val dialog = builder.create()
            if (myActivity != null) startRun() else dismissAllowingStateLoss()
            return dialog
        }
        /**
         * An InterruptedException from doRunning is swallowed and doAfterRunning still runs; any
         * other exception leaves the thread before doAfterRunning is posted.
         */
        private fun startRun(){
            Thread {
                try {
                    myActivity!!.doRunning(mode)
                } catch (ignored: java.lang.InterruptedException) {}

                myActivity!!.runOnUiThread {
                    myActivity.doAfterRunning(mode)
                    dialog?.dismiss()
                }
            }.start()
        }
    }

    /**
     * Closes the database set by setAppData or checkReadAccess, so that object cannot be used
     * afterwards, also when recreate() rebuilds the activity.
     */
    override fun onDestroy() {
        if (database != null) {
            if (database!!.isOpen) {
                database!!.close()
            }
        }
        super.onDestroy()
    }

}
