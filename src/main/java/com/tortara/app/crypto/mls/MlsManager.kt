package com.tortara.app.crypto.mls

import com.tortara.app.crypto.MlsCommitBundle
import com.tortara.app.crypto.MlsEngine
import com.tortara.app.crypto.MlsIncoming
import com.tortara.app.crypto.MlsMemberInfo
import com.tortara.app.crypto.SecureKeyStoreCommon
import com.tortara.app.crypto.secureRandomBytes
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Keeps one [MlsEngine] per group, caching it in memory and persisting its
 * exported state through the SecureKeyStore `setMlsState(key, blob)` slot.
 *
 * All state-changing operations are serialised through a mutex.
 */
class MlsManager(private val secureKeyStorage: SecureKeyStoreCommon) {

    /**
     * The cache is a plain HashMap. All suspend entry points touch it only while holding this
     * mutex.
     */
    private val mutex = Mutex()
    private val cache = HashMap<String, MlsEngine>()

    /** Generate a fresh random 32-byte member id (cryptographically secure). */
    private fun randomMemberId(): ByteArray = secureRandomBytes(32)

    /**
     * Storage key for an established group's state: a `g_` prefix followed
     * by the hex of the group id. Pending joins use a `p_` prefix instead,
     * so the two key spaces never collide.
     */
    private fun groupKey(bs: ByteArray): String = "g_${bs.hex()}"

    private fun pendingKey(bs: ByteArray): String = "p_${bs.hex()}"

    /**
     * toUByte keeps each byte non-negative and padStart keeps it two characters, so byte -1
     * becomes "ff" rather than "-1", and 0x0a becomes "0a". A 16-byte id therefore always yields
     * 32 hex characters.
     */
    private fun ByteArray.hex(): String = joinToString("") { it.toUByte().toString(16).padStart(2, '0') }

    private fun load(key: String): MlsEngine? {
        // A cache hit skips the store entirely. Each key is read from the store and deserialised
        // at most once until it is removed from the cache.
        cache[key]?.let { return it }
        val raw = secureKeyStorage.getMlsState(key) ?: return null
        return MlsEngine.fromState(raw).also { cache[key] = it }
    }

    /** Persist engine state to the secure store under [key]. */
    private fun persist(key: String, engine: MlsEngine) {
        // The store is written before the cache. If setMlsState throws, the cache entry under this
        // key is not replaced.
        secureKeyStorage.setMlsState(key, engine.exportState())
        cache[key] = engine
    }

    // ---------- Group lifecycle ----------

    /**
     * Create a fresh MLS group. Returns the creator's member id.
     */
    suspend fun createGroup(groupId: ByteArray): ByteArray = mutex.withLock {
        // Each created group gets its own fresh random member id, separate from any join ticket
        // id.
        val memberId = randomMemberId()
        val engine = MlsEngine(memberId)
        engine.createGroup(groupId)
        persist(groupKey(groupId), engine)
        memberId
    }

    /**
     * Pending-join identity returned by [prepareJoin]: a fresh member id and
     * its MLS KeyPackage.
     */
    data class JoinTicket(val memberId: ByteArray, val keyPackage: ByteArray)

    /**
     * Mint a pending-join identity and persist its engine under
     * `pendingKey(memberId)` so the Welcome can be processed later.
     */
    suspend fun prepareJoin(): JoinTicket = mutex.withLock {
        val memberId = randomMemberId()
        val engine = MlsEngine(memberId)
        val kp = engine.generateKeyPackage()
        persist(pendingKey(memberId), engine)
        JoinTicket(memberId, kp)
    }

    /**
     * On the invitee side: process a Welcome for a join prepared with
     * [prepareJoin].
     *
     * Returns the group id, and re-persists the engine under that id.
     */
    suspend fun completeJoin(memberId: ByteArray, welcome: ByteArray): ByteArray = mutex.withLock {
        val pendingK = pendingKey(memberId)
        val engine = load(pendingK)
            ?: throw IllegalStateException("no pending MLS join for this memberId")
        // If the Welcome is rejected here, nothing has been written or removed yet. The pending
        // entry stays as it was.
        val groupId = engine.processWelcome(welcome)
        val finalK = groupKey(groupId)
        persist(finalK, engine)
        // The group-key state is written before the pending entry is dropped. If persist throws,
        // the pending state is still in the store and the cache.
        cache.remove(pendingK)
        secureKeyStorage.removeMlsState(pendingK)
        groupId
    }

    // ---------- Member lifecycle ----------

    /** Add members given their KeyPackages. */
    suspend fun addMembers(groupId: ByteArray, keyPackages: List<ByteArray>): MlsCommitBundle = mutex.withLock {
        val engine = load(groupKey(groupId)) ?: throw IllegalStateException("no MLS group")
        val bundle = engine.addMembers(groupId, keyPackages)
        persist(groupKey(groupId), engine)
        bundle
    }

    suspend fun removeMembers(groupId: ByteArray, memberIds: List<UInt>): ByteArray =
        mutex.withLock {
            val engine = load(groupKey(groupId)) ?: throw IllegalStateException("no MLS group")
            val commit = engine.removeMembers(groupId, memberIds)
            persist(groupKey(groupId), engine)
            commit
        }

    suspend fun updateKeys(groupId: ByteArray): ByteArray = mutex.withLock {
        val engine = load(groupKey(groupId)) ?: throw IllegalStateException("no MLS group")
        val commit = engine.updateKeys(groupId)
        persist(groupKey(groupId), engine)
        commit
    }

    // ---------- Processing ----------

    suspend fun processIncoming(groupId: ByteArray, message: ByteArray): MlsIncoming =
        mutex.withLock {
            val engine = load(groupKey(groupId)) ?: throw IllegalStateException("no MLS group")
            val result = engine.processIncoming(groupId, message)
            persist(groupKey(groupId), engine)
            result
        }

    /**
     * Read-only, so nothing is persisted after the call.
     */
    suspend fun epoch(groupId: ByteArray): Long = mutex.withLock {
        val engine = load(groupKey(groupId)) ?: throw IllegalStateException("no MLS group")
        engine.epoch(groupId).toLong()
    }

    suspend fun members(groupId: ByteArray): List<MlsMemberInfo> = mutex.withLock {
        val engine = load(groupKey(groupId)) ?: throw IllegalStateException("no MLS group")
        engine.members(groupId)
    }

    // ---------- Application data ----------

    suspend fun encrypt(groupId: ByteArray, plaintext: ByteArray): ByteArray = mutex.withLock {
        val engine = load(groupKey(groupId)) ?: throw IllegalStateException("no MLS group")
        val ct = engine.encrypt(groupId, plaintext)
        persist(groupKey(groupId), engine)
        ct
    }

    // ---------- Export secret ----------

    suspend fun exportSecret(groupId: ByteArray, label: String, length: UInt): ByteArray =
        mutex.withLock {
            val engine = load(groupKey(groupId)) ?: throw IllegalStateException("no MLS group")
            engine.exportSecret(groupId, label, length)
        }

    // ---------- Misc ----------

    fun hasGroup(gid: ByteArray): Boolean {
        // This only checks that the state exists. It neither deserialises nor caches the engine.
        return cache.containsKey(groupKey(gid)) || secureKeyStorage.getMlsState(groupKey(gid)) != null
    }

    /**
     * Both the cache and the store are cleared, so a later load cannot revive the group from
     * either.
     */
    suspend fun forget(groupId: ByteArray): Unit = mutex.withLock {
        cache.remove(groupKey(groupId))
        secureKeyStorage.removeMlsState(groupKey(groupId))
    }

}
