/*
 * Keeps the set of user ids with pending outgoing contact requests in encrypted preferences and
 * mirrors it in a StateFlow. markPending and clearPending each re-read the stored set, change a
 * copy, write it back asynchronously with apply, and publish a new immutable snapshot. isPending
 * reads only that snapshot.
 */
package com.tortara.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Encrypted local storage for pending outgoing contact requests.
 *
 * Key (`ids`)     — StringSet of user ids this device has sent a contact request to.
 */
@Singleton
class OutgoingRequestsStore @Inject constructor(
    @ApplicationContext context: Context
) {
    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "typex_outgoing_requests_enc",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    /**
     * Seeded once from storage at construction; after that it changes only through the two
     * mutators below.
     */
    private val _pending = MutableStateFlow(prefs.getStringSet(KEY, emptySet())!!.toSet())
    val pending: StateFlow<Set<String>> = _pending.asStateFlow()

    fun markPending(userId: String) {
        if (userId.isBlank()) return
        // The set returned by getStringSet must not be modified in place, so it is copied first. A
        // duplicate id makes add return false, so nothing is written or emitted.
        val current = prefs.getStringSet(KEY, emptySet())!!.toMutableSet()
        if (current.add(userId)) {
            prefs.edit().putStringSet(KEY, current).apply()
            _pending.value = current.toSet()
        }
    }

    fun clearPending(userId: String) {
        if (userId.isBlank()) return
        val current = prefs.getStringSet(KEY, emptySet())!!.toMutableSet()
        if (current.remove(userId)) {
            prefs.edit().putStringSet(KEY, current).apply()
            _pending.value = current.toSet()
        }
    }

    /**
     * Blank ids are always reported as not pending, matching the guard in both mutators.
     */
    fun isPending(userId: String): Boolean = userId.isNotBlank() && userId in _pending.value

    companion object {
        private const val KEY = "ids"
    }
}
