package com.tortara.app.data

import com.tortara.app.crypto.SecureKvStore
import java.util.concurrent.locks.ReentrantLock

/**
 * The deleted-messages store logic, independent of Android.
 *
 * Backed by [SecureKvStore] instead of a plaintext SharedPreferences set; message ids are
 * kept under `ids`, message signatures under `sigs`. Each set is capped at [MAX] entries.
 */
open class DeletedMessagesStoreCommon(private val store: SecureKvStore) {
    private val lock = ReentrantLock()
    /**
     * Loaded once at construction; later reads use memory, not the store.
     */
    private val cache: MutableSet<String> =
        HashSet(store.getStringSet(KEY).orEmpty())
    private val sigCache: MutableSet<String> =
        HashSet(store.getStringSet(SIG_KEY).orEmpty())

    fun markDeleted(messageId: String) {
        if (messageId.isBlank()) return
        lock.lock()
        try {
            // A duplicate id returns early, skipping trim and write.
            if (!cache.add(messageId)) return
            trim(cache)
            persist()
        } finally {
            lock.unlock()
        }
    }

    fun markDeleted(messageIds: Collection<String>) {
        // Blank ids are dropped; if none remain, the lock is never taken.
        val valid = messageIds.filterTo(ArrayList()) { !it.isBlank() }
        if (valid.isEmpty()) return
        lock.lock()
        try {
            val before = cache.size
            cache.addAll(valid)
            // Unchanged size means every id was already present, so nothing is written.
            if (cache.size == before) return
            trim(cache)
            persist()
        } finally {
            lock.unlock()
        }
    }

    fun isDeleted(messageId: String): Boolean {
        if (messageId.isBlank()) return false
        lock.lock()
        try {
            return messageId in cache
        } finally {
            lock.unlock()
        }
    }

    /**
     * Whether a message with this signature (see [sigOf]) was deleted. Matches by chat and
     * content where the message id alone is not enough.
     */
    fun isDeletedSig(sig: String): Boolean {
        if (sig.isBlank()) return false
        lock.lock()
        try {
            return sig in sigCache
        } finally {
            lock.unlock()
        }
    }

    fun markDeletedSig(sig: String) {
        if (sig.isBlank()) return
        lock.lock()
        try {
            if (!sigCache.add(sig)) return
            trim(sigCache)
            // Written directly, since persist covers only ids; a copy is stored, not the live
            // cache.
            store.putStringSet(SIG_KEY, HashSet(sigCache))
        } finally {
            lock.unlock()
        }
    }

    /** Message signature within a chat, built from the chat id and the content. */
    fun sigOf(chatId: String, content: String): String = "$chatId $content"

    private fun persist() = store.putStringSet(KEY, HashSet(cache))

    private fun trim(set: MutableSet<String>) {
        if (set.size <= MAX) return
        val it = set.iterator()
        // Drops entries in iteration order until size is MAX: 10,003 entries remove 3.
        var toRemove = set.size - MAX
        while (it.hasNext() && toRemove-- > 0) {
            it.next()
            it.remove()
        }
    }

    companion object {
        private const val KEY = "ids"
        private const val SIG_KEY = "sigs"
        private const val MAX = 10_000
    }
}
