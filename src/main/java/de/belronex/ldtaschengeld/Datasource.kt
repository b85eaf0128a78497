/*
 * Reads and writes the app's two SQLite tables through one writable database taken from DbHelper
 * when the object is built. BuchungData rows live in DbHelper.TABLE and HeadData rows in
 * DbHelper.TABLE_HEAD. Each is turned into ContentValues for writes and built back from a cursor
 * row for reads. Every list query walks its cursor from the first to the last row, collects a new
 * object per row and closes the cursor before returning. The pid column ties booking rows to a
 * head row id; canDelete relies on that link.
 */
package de.belronex.ldtaschengeld

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.util.Log

class Datasource(context: Context) {
    /**
     * Set once in init; a later close of this handle is not noticed here, unlike
     * DbHelper.database, which reopens a closed cached handle.
     */
    var database: SQLiteDatabase
    val dbHelper: DbHelper = DbHelper(context)

    init {
        database = dbHelper.database
    }

    /**
     * Returns false and logs at verbose level only when an SQLException is thrown; any other
     * exception reaches the caller.
     */
    fun execSQL(sql: String): Boolean {
        var b = true;
        try {
            database.execSQL(sql);
        } catch (ex: SQLException) {
            Log.v("ERROR", ex.message ?: "SQL - Import")
            b = false;
        }
        return b;
    }

    /**
     * Looks each column up by name, so the cursor must include every column used here; all queries
     * in this class pass DbHelper.COLUMNS.
     */
    @SuppressLint("Range")
    private fun getItem(c: Cursor): BuchungData {
        val item = BuchungData()
        item.id = c.getLong(c.getColumnIndex(DbHelper.COL_ID))
        item.pid = c.getLong(c.getColumnIndex(DbHelper.COL_PID))
        item.datum = c.getString(c.getColumnIndex(DbHelper.COL_DATUM))
        item.produkt = c.getString(c.getColumnIndex(DbHelper.COL_PRODUKT))
        item.menge = c.getInt(c.getColumnIndex(DbHelper.COL_MENGE))
        item.cent = c.getInt(c.getColumnIndex(DbHelper.COL_CENT))
        item.typ = c.getInt(c.getColumnIndex(DbHelper.COL_TYP))
        return item
    }

    /**
     * id is left out, so an insert gets a new AUTOINCREMENT key and an update never rewrites the
     * key.
     */
    private fun putItem(item: BuchungData): ContentValues {
        val values = ContentValues()
        values.put(DbHelper.COL_PID, item.pid)
        values.put(DbHelper.COL_DATUM, item.datum)
        values.put(DbHelper.COL_PRODUKT, item.produkt)
        values.put(DbHelper.COL_MENGE, item.menge)
        values.put(DbHelper.COL_CENT, item.cent)
        values.put(DbHelper.COL_TYP, item.typ)
        return values
    }

    fun createItem(item: BuchungData) {
        val values = putItem(item)
        // The new row id, or -1 on failure, is ignored.
        database.insert(DbHelper.TABLE, null, values)
    }

    fun updateItem(item: BuchungData) {
        val id = item.id
        val values = putItem(item)
        // A missing id matches no row, and the update then changes nothing without any error.
        database.update(DbHelper.TABLE, values, DbHelper.COL_ID + " = " + id, null)
    }

    fun deleteItem(id: Long) {
        database.delete(DbHelper.TABLE, DbHelper.COL_ID + " = " + id, null)
    }

    /**
     * Only rows of one head entry, in ascending order of the datum text.
     */
    fun getAllItems(pid: Long): ArrayList<BuchungData> {
        val items = ArrayList<BuchungData>()
        val sortOrder = DbHelper.COL_DATUM + " ASC"
        val where = DbHelper.COL_PID + " = " + pid
        val cursor = database.query(DbHelper.TABLE, DbHelper.COLUMNS, where, null, null, null, sortOrder)
        if (cursor.moveToFirst()) {
            do {
                val item: BuchungData = this.getItem(cursor)
                items.add(item)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return items
    }

    fun getAllItems(): ArrayList<BuchungData> {
        val items = ArrayList<BuchungData>()
        val sortOrder = DbHelper.COL_DATUM + " ASC"
        val cursor = database.query(DbHelper.TABLE, DbHelper.COLUMNS, null, null, null, null, sortOrder)
        if (cursor.moveToFirst()) {
            do {
                val item: BuchungData = this.getItem(cursor)
                items.add(item)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return items
    }

    /**
     * No direction is given, so SQLite sorts by id ascending, which is insertion order for
     * AUTOINCREMENT keys.
     */
    fun getAllItemsSortById(): ArrayList<BuchungData> {
        val items = ArrayList<BuchungData>()
        val cursor = database.query(DbHelper.TABLE, DbHelper.COLUMNS, null, null, null, null,  DbHelper.COL_ID)
        if (cursor.moveToFirst()) {
            do {
                val item: BuchungData = this.getItem(cursor)
                items.add(item)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return items
    }

    /**
     * dbDate is a bound argument; rows of every pid whose datum text compares >= dbDate come back
     * with the highest datum first.
     */
    fun getAllItemsFor(dbDate: String): ArrayList<BuchungData> {
        val items = ArrayList<BuchungData>()
        val where = DbHelper.COL_DATUM + " >= ?"
        val sortOrder = DbHelper.COL_DATUM + " DESC"
        val cursor = database.query(DbHelper.TABLE, DbHelper.COLUMNS, where, arrayOf(dbDate), null, null, sortOrder)
        if (cursor.moveToFirst()) {
            do {
                val item: BuchungData = this.getItem(cursor)
                items.add(item)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return items
    }

    /**
     * Counts by fetching every row and reading the cursor size.
     */
    private fun getCount(tablename: String): Int {
        val countQuery = "SELECT  * FROM $tablename"
        val cursor = database.rawQuery(countQuery, null)
        val count = cursor.count
        cursor.close()
        return count
    }

    fun getCount(): Int {
        return getCount(DbHelper.TABLE)
    }

    /**
     * Needs a cursor holding the COLUMNS_HEAD columns, as getAllHeadDatas provides.
     */
    @SuppressLint("Range")
    private fun getHeadData(c: Cursor): HeadData {
        val item = HeadData()
        item.id = c.getLong(c.getColumnIndex(DbHelper.COL_ID))
        item.datum = c.getString(c.getColumnIndex(DbHelper.COL_DATUM))
        item.name = c.getString(c.getColumnIndex(DbHelper.COL_NAME))
        return item
    }

    private fun putHeadData(item: HeadData): ContentValues {
        val values = ContentValues()
        // The default id -1 is left out so the insert gets a new key; a real id is written as
        // given, e.g. id 7 inserts a row with key 7.
        if (item.id >= 0) {
            values.put(DbHelper.COL_ID, item.id)
        }
        values.put(DbHelper.COL_DATUM, item.datum)
        values.put(DbHelper.COL_NAME, item.name)
        return values
    }

    fun createHeadData(item: HeadData): Long {
        val values = putHeadData(item)
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return database.insert(DbHelper.TABLE_HEAD, null, values)
    }

    fun updateHeadData(item: HeadData) {
        val values = putHeadData(item)
        database.update(DbHelper.TABLE_HEAD, values, DbHelper.COL_ID + " = " + item.id, null)
    }

    fun deleteHeadData(item: HeadData) {
        database.delete(DbHelper.TABLE_HEAD, DbHelper.COL_ID + " = " + item.id, null)
    }

    fun getAllHeadDatas(): ArrayList<HeadData> {
        val items = ArrayList<HeadData>()
        // No sort order, so rows come back in whatever order SQLite returns.
        val cursor = database.query(DbHelper.TABLE_HEAD, DbHelper.COLUMNS_HEAD, null, null, null, null, null)
        if (cursor.moveToFirst()) {
            do {
                val item: HeadData = getHeadData(cursor)
                items.add(item)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return items
    }

    /**
     * True when no booking row uses this pid; for pid 3 with two bookings the count is 2 and the
     * result is false.
     */
    fun canDelete(pid: Long): Boolean {
        val countQuery = "SELECT  * FROM " + DbHelper.TABLE + " WHERE " + DbHelper.COL_PID + " = " + pid
        val cursor = database.rawQuery(countQuery, null)
        val count = cursor.count
        cursor.close()
        return count == 0
    }
}
