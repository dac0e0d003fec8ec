package com.tortara.app.data

import android.content.Context
import com.tortara.app.crypto.AndroidSecureKvStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Tracks "deleted by me" contact ids so that a contact the local user deleted is not
 * re-created by a later contact sync.
 *
 * Backed by [DeletedContactsStoreCommon] + [AndroidSecureKvStore] instead of a plaintext
 * SharedPreferences set. On first construction, migrates any id still sitting in the
 * legacy plaintext preference `typex_deleted_contacts` into the encrypted store, then
 * clears the plaintext preference.
 */
@Singleton
class DeletedContactsStore @Inject constructor(
    @ApplicationContext context: Context,
) : DeletedContactsStoreCommon(AndroidSecureKvStore(context, "typex_deleted_contacts_enc")) {
    init {
        // One-time migration: anything still in the legacy plaintext SharedPreferences
        // gets copied into the encrypted store, then the plaintext copy is wiped so the
        // unencrypted raw-id list does not keep sitting on disk.
        val legacy = context.getSharedPreferences("typex_deleted_contacts", Context.MODE_PRIVATE)
        // The default covers a missing key; null is still checked below.
        val raw = legacy.getStringSet("ids", emptySet())
        if (!raw.isNullOrEmpty()) {
            // The superclass constructor has already run, so its store is ready here; blank ids
            // are skipped by markDeleted.
            raw.forEach { markDeleted(it) }
            // Cleared only after every id is copied; a rerun re-adds ids idempotently.
            legacy.edit().clear().apply()
        }
    }
}
