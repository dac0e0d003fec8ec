/*
 * Persists each peer's double-ratchet session state as JSON under "ratchet_<peerId>" and its
 * skipped message keys as lowercase hex under "skipped_<peerId>_<n>", all in one SecureKvStore.
 * getState, saveState and deleteState share that key, so a saved state is what the next get
 * decodes.
 */
package com.tortara.app.crypto

import kotlinx.serialization.json.Json

open class RatchetStorageCommon(private val store: SecureKvStore) : DoubleRatchet.RatchetStorage {

    /**
     * ignoreUnknownKeys lets stored JSON with extra fields still decode, rather than failing and
     * being removed by getState's catch.
     */
    private val json = Json { ignoreUnknownKeys = true }

    override fun getState(peerId: String): DoubleRatchet.RatchetState? {
        val raw = store.getString("ratchet_$peerId") ?: return null
        // Unreadable state is dropped so the session can be re-established.
        return try { json.decodeFromString(DoubleRatchet.RatchetState.serializer(), raw) }
        catch (_: Exception) { store.remove("ratchet_$peerId"); null }
    }

    override fun saveState(peerId: String, state: DoubleRatchet.RatchetState) {
        store.putString("ratchet_$peerId", json.encodeToString(
            DoubleRatchet.RatchetState.serializer(), state))
    }

    override fun deleteState(peerId: String) { store.remove("ratchet_$peerId") }

    fun getSkippedKey(peerId: String, dhnHex: Int): ByteArray? =
        store.getString("skipped_${peerId}_$dhnHex")?.hexToBytes()

    fun saveSkippedKey(peerId: String, dhnHex: Int, key: ByteArray) {
        store.putString("skipped_${peerId}_$dhnHex", key.toHex())
    }

    fun deleteSkippedKey(peerId: String, dhnHex: Int) {
        store.remove("skipped_${peerId}_$dhnHex")
    }

    /**
     * Clears the whole store, so every peer's ratchet state and skipped keys go at once.
     */
    fun clearAll() { store.clear() }

    /**
     * Each byte becomes two hex digits: byte -1 gives "ff", and hexToBytes turns "ff" into 255 and
     * then back into -1.
     */
    private fun ByteArray.toHex(): String = joinToString("") { b -> "%02x".format(b) }
    private fun String.hexToBytes(): ByteArray =
        this.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
}
