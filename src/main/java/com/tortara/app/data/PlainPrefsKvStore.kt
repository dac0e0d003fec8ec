/*
 * Wraps one app-private SharedPreferences file, named by the caller, with typed get and put calls
 * for each key.
 */
package com.tortara.app.data

import android.content.Context
import android.content.SharedPreferences

/** Key-value store over plain (unencrypted) shared preferences, for settings that are not secret. */
class PlainPrefsKvStore(context: Context, name: String) {
    private val prefs: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Returns null for an absent key; getBoolean and getLong return the caller's default instead.
     */
    fun getString(key: String): String? = prefs.getString(key, null)

    fun putString(key: String, value: String) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // crash can lose the write.
        prefs.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun getLong(key: String, default: Long): Long = prefs.getLong(key, default)

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
