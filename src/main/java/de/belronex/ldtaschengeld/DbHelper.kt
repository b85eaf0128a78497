/*
 * Defines the schema of the app's SQLite file and opens it as an SQLiteOpenHelper at version 5.
 * onCreate builds the booking table, its index and the head table for new installs, while
 * onUpgrade brings older files up to the same layout step by step. The database getter keeps one
 * writable handle and reopens it when it was closed. The companion's names and column arrays are
 * shared with Datasource for all queries.
 */
package de.belronex.ldtaschengeld

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

class DbHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    private var cachedDb:SQLiteDatabase? = null

    init {
        Log.d(LOG_TAG, "DbHelper hat die Datenbank: " + databaseName + " geöffnet.")
    }

    /**
     * Reuses the cached handle while open; otherwise it asks for writableDatabase again, which
     * also runs onCreate or onUpgrade when needed.
     */
    val database: SQLiteDatabase
        get() {
            if (cachedDb != null) {
                if (!cachedDb!!.isOpen) {
                    cachedDb = writableDatabase
                }
            } else {
                cachedDb = writableDatabase
            }
            return cachedDb!!
        }

    /**
     * The statements run in order; an exception skips the remaining ones and is only logged.
     */
    override fun onCreate(db: SQLiteDatabase) {
        try {
            db.execSQL(SQL_CREATE)
            db.execSQL(SQL_INDEX)
            db.execSQL(SQL_CREATE_HEAD)
        } catch (ex: Exception) {
            Log.e(LOG_TAG, "Fehler beim Anlegen der Tabelle: " + ex.message);
        }
    }

    /**
     * The steps add up: a file at version 3 gets both blocks, one at version 4 only the pid
     * column. Existing rows get pid 1.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 4) {
            db.execSQL(SQL_DROP_SETTING)
            db.execSQL(SQL_CREATE_HEAD)
        }
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + COL_PID + " INTEGER NOT NULL DEFAULT 1");
        }
    }

    companion object {
        private val LOG_TAG = "DbHelper"

        val DB_NAME = "taschengeld.db"
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade with the old number on next open.
         */
        val DB_VERSION = 5

        val TABLE = "ein_ausgaben_liste"
        val TABLE_HEAD = "auswahl"
        val INDEX_NAME = "SORTDATUM"

        val COL_ID = "id"
        val COL_PID = "pid"
        val COL_NAME = "name"
        val COL_DATUM = "datum"
        val COL_PRODUKT = "produkt"
        val COL_MENGE = "menge"
        val COL_CENT = "cent"
        val COL_TYP = "typ"

        val SQL_CREATE = "CREATE TABLE " + TABLE + "(" +
                COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_PID + " INTEGER NOT NULL DEFAULT 1, " +
                COL_DATUM + " TEXT NOT NULL, " +
                COL_PRODUKT + " INTEGER NOT NULL, " +
                COL_MENGE + "  INTEGER NOT NULL, " +
                COL_CENT + " INTEGER NOT NULL, " +
                COL_TYP + " INTEGER NOT NULL);"

        val SQL_CREATE_HEAD = "CREATE TABLE " + TABLE_HEAD + "(" +
                COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_DATUM + " TEXT NOT NULL,  " +
                COL_NAME + " TEXT NOT NULL);"

        val SQL_DROP_HEAD = "DROP TABLE IF EXISTS " + TABLE_HEAD
        const val SQL_DROP_SETTING = "DROP TABLE IF EXISTS " + "settings"

        private val SQL_INDEX_COLS = COL_DATUM + ", " + COL_TYP + ", " + COL_ID
        val SQL_INDEX = "CREATE INDEX " + INDEX_NAME + " ON " + TABLE + " (" + SQL_INDEX_COLS + ");\u00a0"

        /**
         * Datasource reads columns by name, so the order here does not matter, but every name must
         * exist in the table.
         */
        var COLUMNS = arrayOf(COL_ID, COL_PID, COL_DATUM, COL_PRODUKT, COL_MENGE, COL_CENT, COL_TYP)
        var COLUMNS_HEAD = arrayOf(COL_ID, COL_DATUM, COL_NAME)
    }
}
