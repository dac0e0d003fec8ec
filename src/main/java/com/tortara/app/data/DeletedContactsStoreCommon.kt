package com.tortara.app.data

import com.tortara.app.crypto.SecureKvStore

/**
 * The deleted-contacts store logic, independent of Android. The one-time
 * `typex_deleted_contacts` SharedPreferences -> encrypted migration stays in the
 * Android subclass's `init {}` block, not here.
 *
 * Backed by [SecureKvStore] instead of a plaintext SharedPreferences set.
 */
open class DeletedContactsStoreCommon(private val store: SecureKvStore) {

    fun isDeleted(userId: String): Boolean {
        if (userId.isBlank()) return false
        // A missing set counts as not deleted.
        return store.getStringSet(KEY)?.contains(userId) == true
    }

    fun markDeleted(userId: String) {
        if (userId.isBlank()) return
        val set = store.getStringSet(KEY) ?: emptySet()
        // Adding an id already present leaves the set unchanged but still writes it.
        store.putStringSet(KEY, set + userId)
    }

    fun unmarkDeleted(userId: String) {
        if (userId.isBlank()) return
        val set = store.getStringSet(KEY) ?: emptySet()
        // Skips the write when the id was never marked.
        if (userId !in set) return
        store.putStringSet(KEY, set - userId)
    }

    companion object {
        private const val KEY = "ids"
    }
}
