/*
 * Implements SecureKvStore on top of one EncryptedSharedPreferences file whose encryption key
 * comes from MasterKey. Every read and write goes straight to that single prefs instance, and each
 * write opens its own editor and applies it.
 */
package com.tortara.app.crypto

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/** [SecureKvStore] backed by encrypted shared preferences. */
class AndroidSecureKvStore(
    context: Context,
    prefsName: String = PREFS_NAME,
) : SecureKvStore {
    /**
     * Declared before prefs because property initializers run in order, and prefs needs this key
     * when it is created.
     */
    private val masterKey: MasterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    /**
     * Names use AES256-SIV, which is deterministic, so the same key string always maps to the same
     * stored name and lookups still work. Values use AES256-GCM.
     */
    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        prefsName,
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    override fun getString(key: String): String? = prefs.getString(key, null)

    override fun putString(
        key: String,
        value: String,
    ) {
        // apply() updates memory at once and writes to disk in the background, so a later get sees
        // the value, but a crash before the disk write can lose it.
        prefs.edit().putString(key, value).apply()
    }

    override fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    override fun contains(key: String): Boolean = prefs.contains(key)

    override fun getInt(
        key: String,
        default: Int,
    ): Int = prefs.getInt(key, default)

    override fun putInt(
        key: String,
        value: Int,
    ) {
        prefs.edit().putInt(key, value).apply()
    }

    override fun getLong(
        key: String,
        default: Long,
    ): Long = prefs.getLong(key, default)

    override fun putLong(
        key: String,
        value: Long,
    ) {
        prefs.edit().putLong(key, value).apply()
    }

    override fun getBoolean(
        key: String,
        default: Boolean,
    ): Boolean = prefs.getBoolean(key, default)

    override fun putBoolean(
        key: String,
        value: Boolean,
    ) {
        prefs.edit().putBoolean(key, value).apply()
    }

    override fun getStringSet(key: String): Set<String>? = prefs.getStringSet(key, null)

    override fun putStringSet(
        key: String,
        value: Set<String>,
    ) {
        prefs.edit().putStringSet(key, value).apply()
    }

    override fun clear() {
        prefs.edit().clear().apply()
    }

    /**
     * Builds the map of every entry in the file just to return its keys.
     */
    override fun allKeys(): Set<String> = prefs.all.keys

    companion object {
        /**
         * The default file name. A store built with a different prefsName uses a separate file.
         */
        const val PREFS_NAME = "typex_secure_prefs"
    }
}
