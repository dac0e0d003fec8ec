/*
 * Backs SecureKeyStoreCommon with a plain HashMap implementation of SecureKvStore, so crypto tests
 * can create independent key stores without Android storage. Each memoryKeyStore call builds a
 * new, empty map.
 */
package com.tortara.app.crypto

/** A SecureKeyStoreCommon over an in-memory map, for tests. */
fun memoryKeyStore() = SecureKeyStoreCommon(MemoryKvStore()) { false }

/**
 * Values are kept as their boxed types in one map. Each typed getter casts with as?, so a key
 * stored with another type reads as the default or null instead of throwing.
 */
internal class MemoryKvStore : SecureKvStore {
    val map = HashMap<String, Any>()
    /**
     * Returns the map's live key view, not a copy, so it changes with later puts and removes.
     */
    override fun allKeys(): Set<String> = map.keys
    override fun getBoolean(key: String, defValue: Boolean) = map[key] as? Boolean ?: defValue
    override fun getInt(key: String, defValue: Int) = map[key] as? Int ?: defValue
    override fun getLong(key: String, defValue: Long) = map[key] as? Long ?: defValue
    override fun getString(key: String) = map[key] as? String
    /**
     * The cast is unchecked: any stored Set passes, whatever its element type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getStringSet(key: String) = map[key] as? Set<String>
    override fun contains(key: String) = key in map
    override fun putBoolean(key: String, value: Boolean) { map[key] = value }
    override fun putInt(key: String, value: Int) { map[key] = value }
    override fun putLong(key: String, value: Long) { map[key] = value }
    override fun putString(key: String, value: String) { map[key] = value }
    override fun putStringSet(key: String, value: Set<String>) { map[key] = value }
    override fun remove(key: String) { map.remove(key) }
    override fun clear() = map.clear()
}
