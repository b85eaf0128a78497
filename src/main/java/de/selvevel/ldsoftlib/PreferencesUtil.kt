/*
 * Wraps reads and writes of one private SharedPreferences file, with keys supplied by the caller.
 * Each setter opens the file through the given activity, puts a single typed value and commits it
 * with apply(). The change is in memory at once and is written to disk in the background. Each
 * getter returns the stored value, or the supplied default when the key is absent. A key must be
 * read with the same type it was written with, since SharedPreferences throws ClassCastException
 * on a type mismatch.
 */
package de.selvevel.ldsoftlib

import android.content.Context
import androidx.appcompat.app.AppCompatActivity

class PreferencesUtil {
    companion object {
        /**
         * Every method opens this same file name, so keys of all types share one namespace.
         */
        private const val PREFS_FILENAME = "de.selvevel.prefs"

        fun setPref(act: AppCompatActivity, key: String, s: String) {
            val prefs = act.getSharedPreferences(
                PREFS_FILENAME, Context.MODE_PRIVATE
            )
            if (prefs != null) {
                val editor = prefs.edit()
                editor.putString(key, s)
                // apply() returns without waiting for the disk write, and a following get sees the
                // new value right away.
                editor.apply()
            }
        }

        fun setPrefBoolean(act: AppCompatActivity, key: String, value: Boolean) {
            val prefs = act.getSharedPreferences(
                PREFS_FILENAME, Context.MODE_PRIVATE
            )
            if (prefs != null) {
                val editor = prefs.edit()
                editor.putBoolean(key, value)
                editor.apply()
            }
        }

        fun setPrefInt(act: AppCompatActivity, key: String, value: Int) {
            val prefs = act.getSharedPreferences(
                PREFS_FILENAME, Context.MODE_PRIVATE
            )
            if (prefs != null) {
                val editor = prefs.edit()
                editor.putInt(key, value)
                editor.apply()
            }
        }

        fun setPrefLong(act: AppCompatActivity, key: String, value: Long) {
            val prefs = act.getSharedPreferences(
                PREFS_FILENAME, Context.MODE_PRIVATE
            )
            if (prefs != null) {
                val editor = prefs.edit()
                editor.putLong(key, value)
                editor.apply()
            }
        }

        fun setPrefStringSet(act: AppCompatActivity, key: String, arr: Set<String>) {
            val prefs = act.getSharedPreferences(
                PREFS_FILENAME, Context.MODE_PRIVATE
            )
            if (prefs != null) {
                val editor = prefs.edit()
                editor.putStringSet(key, arr)
                editor.apply()
            }
        }

        fun getPref(act: AppCompatActivity, key: String, default: String=""): String {
            val prefs = act.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
            if (prefs != null) {
                // Reads with an empty fallback, so a missing key and a stored empty string are
                // handled the same way below.
                var s = prefs.getString(key, "");
                if (s==null) s = default
                // Empty text falls back to the default: with default "de" and a stored "", the
                // result is "de".
                if (s.isNotEmpty()) return s
                }
            return default
        }

        /**
         * An absent key reads as true unless the caller passes another default.
         */
        fun isPrefBoolean(act: AppCompatActivity, key: String, default: Boolean= true): Boolean {
            val prefs = act.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
            if (prefs != null) return prefs.getBoolean(key, default)
            return default
        }

        fun getPrefInt(act: AppCompatActivity, key: String, default: Int = 0): Int {
            val prefs = act.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
            if (prefs != null) return prefs.getInt(key, default)
            return default
        }

        fun getPrefLong(act: AppCompatActivity, key: String, default: Long=0L): Long {
            val prefs = act.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
            if (prefs != null) return prefs.getLong(key, default)
            return default
        }

        fun getPrefStringSet(act: AppCompatActivity, key: String, default: Set<String>? = null): Set<String>? {
            val prefs = act.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
            if (prefs != null) {
                return prefs.getStringSet(key, default);
            }
            return default;
        }

    }
}
