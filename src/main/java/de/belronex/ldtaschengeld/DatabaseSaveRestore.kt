/*
 * Saves and restores booking data as files in the app's document folder, in two formats.
 * saveDatabase writes one export line per record of one pid, and import reads those lines back,
 * inserting each record whose id is not yet in the model. saveAll writes an SQL script of INSERT
 * statements for the data and head tables, and importMySQL reads that script and runs its
 * statements. Every path goes through getDir, which requires activity.appFolder to be non-null.
 */
package de.belronex.ldtaschengeld

import android.util.Log
import android.widget.Toast
import de.selvevel.ldsoftlib.FileUtil
import de.belronex.ldtaschengeld.util.SqlStringInterface
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.PrintWriter

class DatabaseSaveRestore(private val activity: LdActivity) {

    private val LOG_TAG: String = "ERROR"

    /**
     * The toast appears before the file is written, and an empty string is returned whether or not
     * writing succeeded.
     */
    fun saveDatabase(pid: Long) : String {
        val datasource = activity.datasource
        val dir = getDir(activity.appFolder)

        if (dir != null) {
            Toast.makeText(activity,
                activity.getResources().getString(R.string.btn_setting_save_db) +
                        "\n" + dir.absolutePath,
                Toast.LENGTH_LONG).show()
            val sout = saveDb(datasource, pid)
            writeFile(activity.appFolder, LdActivity.FILENAME_DATA, sout)
        }

        return ""
    }

    /**
     * Gives the full path only when a file of exactly this name exists, otherwise null; a null
     * result from listFiles throws at the !!.
     */
    private fun completeFilename(filename: String) : String? {
        val directory = getDir(activity.appFolder)

        if (directory != null) {
            for (file in directory.listFiles()!!.asSequence().filter { filename == it.name }) {
                return directory.absolutePath + File.separator + filename
            }

        }

        return null
    }

     /**
      * False for a line that parses to no record or whose id already exists, so re-importing a
      * file adds nothing twice; new records take the given pid.
      */
     private fun insertRec (model: BuchungDataModel, rec: String, pid: Long) : Boolean {
         val record = model.getBuchungsRecord(rec)
         if (record != null) {
             val rc = model.getRecord(record.id)
             if (rc != null)
                 return false

             record.pid = pid
             model.insert (record)
             return true

         }
         return false
     }

     /**
      * Returns [inserted, read]: for 5 lines where 2 ids already exist, the result is [3, 5]. A
      * missing file or read error is only logged and keeps the counts reached, and no folder gives
      * [0, 0].
      */
     internal fun import (pid: Long) : IntArray {

         val model = BuchungDataModel(activity)
         model.loadData(pid)

         val rc: IntArray

         val directory = getDir(activity.appFolder)
         var cnt = 0
         var ok = 0
         if (directory != null) {
             val file = File(directory, LdActivity.FILENAME_DATA)
             var reader: BufferedReader? = null
             var fr: FileReader? = null
             try {
                 fr = FileReader(file)
                 reader = BufferedReader(fr)

                 var rec = reader.readLine()
                 while (rec != null) {
                     cnt++
                     if (insertRec(model, rec, pid))
                         ok++
                     rec = reader.readLine()
                 }

             } catch (e: IOException) {
                 Log.e("ERROR-READ", e.message.toString())
             } finally {
                 try {
                     reader?.close()
                 } catch (e: IOException) {
                     Log.e("ERRROR-READ", e.message.toString())
                 }

                 try {
                     fr?.close()
                 } catch (e: IOException) {
                     Log.e("ERRROR-READ", e.message.toString())
                 }
             }
             rc = intArrayOf(ok, cnt)
         } else {
             rc = intArrayOf(0,0)
         }

         return rc
     }

     /**
      * Builds one newline-ended line per record of this pid, the format import reads back.
      */
     fun saveDb(source: Datasource, pid: Long) : String {
        var output = ""
        val all = source.getAllItems(pid)
        for (st in all) {
            output = output + st.exportString() + "\n"
        }

        return output
    }

    /**
     * Unlike saveDb, this takes items of every pid, one list entry per line.
     */
    fun saveDbAsTextArray (source: Datasource) : ArrayList<String> {

        val all = source.getAllItems()
        val tlist = ArrayList<String>()
        for (st in all) {
            tlist.add(st.exportString() + "\n")
        }
        return tlist
    }


    private fun getDir(appFolder: String?): File? {
        return FileUtil.getDocumentDir(activity, appFolder!!)
    }


    /**
     * Deletes and rewrites any existing file, then makes it writable for all users; returns the
     * folder on success, null on IOException.
     */
    private fun writeFile(appFolder: String?, filename: String, sout: String): File? {

        var directory = getDir(appFolder)

        if (directory != null) {

            val file = File(directory, filename)
            try {
                if (file.exists())
                    file.delete()

                val writer = PrintWriter(file)

                writer.write(sout)
                writer.close()

                file.setWritable(true, false)
            }
            catch (e: IOException) {
                directory = null
            }

        }

        return directory
    }

    /**
     * Example: table t with columns a and b gives "INSERT INTO t (a, b) VALUES ".
     */
    private fun getSqlInsertsPart1(itable: String,  columns: Array<String>) : String {
        var output = "INSERT INTO $itable ("
        for (i in columns.indices) {
            output = output + columns[i]
            if (i < columns.size - 1)
                output += ", "
        }

        output += ") VALUES "
        return output
    }

    private fun buildSqlInsert(sqlPart1: String, lines: ArrayList<SqlStringInterface>): String {
        var output = ""
        for (st in lines) {
            // Each item becomes its own statement, e.g. "INSERT INTO t (a, b) VALUES  (1, 'x');".
            output = output + sqlPart1 + " (" + st.getSqlString() + ");\n"
        }
        return output
    }

    private fun saveData(db: Datasource): String {
        // The cast checks only for ArrayList; each element must implement SqlStringInterface, or
        // the loop in buildSqlInsert throws.
        val lines = db.getAllItems() as ArrayList<SqlStringInterface>
        return buildSqlInsert(getSqlInsertsPart1(DbHelper.TABLE, DbHelper.COLUMNS), lines)
    }

    private fun saveHeadData(db: Datasource): String {
        val lines = db.getAllHeadDatas() as ArrayList<SqlStringInterface>
        return buildSqlInsert(getSqlInsertsPart1(DbHelper.TABLE_HEAD, DbHelper.COLUMNS_HEAD), lines)
    }

    /**
     * Head-table statements come first and data-table statements second, as two entries.
     */
    fun saveAllAsString() : ArrayList<String>{
        val tlist = ArrayList<String>()
        val db = Datasource(activity)
        tlist.add(saveHeadData(db))
        tlist.add(saveData(db))
        return tlist
    }

    fun saveAll (fileName: String) : File? {
        val db = Datasource(activity)
        // The data-table block comes first, then the head-table block, each followed by a blank
        // line.
        var output = saveData(db) + "\n"
        output += saveHeadData(db) + "\n"
        return writeFile(activity.appFolder, fileName, output)
    }

    fun saveAll(): File? {
        return saveAll(LdActivity.FILENAME_SQL)
    }

    /**
     * Lines are joined with nothing between them, so a ';' meets the next INSERT directly, which
     * the \s* in importMySQL's split allows; no file gives an empty string.
     */
    private fun readFileSQL() : String {
        var filename = completeFilename(LdActivity.FILENAME_SQL)
        var output = ""

        if (filename != null) {

            if (filename.length < 10)
                return output

            var reader: BufferedReader? = null
            try {

                val fr = FileReader(filename)
                reader = BufferedReader(fr)
                var line = reader.readLine()
                while (line != null) {
                    output += line;
                    line = reader.readLine()
                }

            } catch (e: IOException) {
                Log.e(LOG_TAG, e.message.toString())
            } finally {
                try {
                    reader?.close()
                } catch (e: IOException) {
                    Log.e(LOG_TAG, e.message.toString())
                }

            }
        }

        return output
    }

    internal fun importMySQL () : Int {
        val rawsql = readFileSQL()
        if (rawsql.isEmpty())
            return 0

        // Only a ';' before the next statement or at the end closes one, so a ';' in a text stays.
        val regex = Regex(";(?=\\s*(INSERT|CREATE|\$))")
        // Example: "INSERT a;INSERT b;" splits into "INSERT a", "INSERT b" and a trailing empty
        // part, and the semicolons are removed.
        val list = rawsql.split(regex)

        // Split into statements, dropping trailing empty parts
        val sqls = list.dropLastWhile { it.isEmpty() }.toTypedArray()

        val datasource = Datasource(activity)

        var ok = 0
        for (sql in sqls) {
            // CREATE TABLE statements are skipped, so only the inserts run; the result counts
            // statements execSQL reported as successful.
            if (!sql.contains("CREATE TABLE"))     {
                if (datasource.execSQL(sql))
                    ok++
            }
        }
        return ok
    }
}
