package com.tortara.app.crypto

import app.media.Base64Codec
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The double ratchet of one-to-one messages, its state kept per peer in [storage].
 *
 * The session starts from the two identity X25519 keys: the initiator takes the peer's identity key
 * as its first remote ratchet key and flags its messages `init` until it hears back; the responder
 * answers the first step with its identity private key. Every message key is used once: the chain
 * moves on, keys of messages not yet arrived are kept as `skipped_<peer>_<n>` until they arrive.
 */
class DoubleRatchet(private val storage: RatchetStorageCommon) {

    interface RatchetStorage {
        fun getState(peerId: String): RatchetState?
        fun saveState(peerId: String, state: RatchetState)
        fun deleteState(peerId: String)
    }

    /** Keys Base64; [skipped] maps "<ratchet key>:<n>" to the slot its message key is stored under. */
    @Serializable
    data class RatchetState(
        val peerIdentityKey: String,
        val rootKey: String,
        val dhSelfPrivate: String,
        val dhSelfPublic: String,
        val dhRemote: String? = null,
        val sendChain: String? = null,
        val recvChain: String? = null,
        val sendN: Int = 0,
        val recvN: Int = 0,
        val prevSendN: Int = 0,
        val acknowledged: Boolean = false,
        val skipped: Map<String, Int> = emptyMap(),
        val nextSlot: Int = 0,
        val seenInits: List<String> = emptyList(),
    )

    /** One ratchet message; [dh], [iv] and [ct] Base64. */
    @Serializable
    data class Message(val dh: String, val n: Int, val pn: Int, val init: Boolean, val iv: String, val ct: String)

    private val json = Json { ignoreUnknownKeys = true }

    // A session's state is read, stepped and stored back: one message at a time, or two senders
    // (messages, call signals) would take the same message key.
    @Synchronized
    fun encrypt(peerId: String, myIdentityPrivate: ByteArray, peerIdentityKey: ByteArray, plaintext: ByteArray): String {
        val peerB64 = b64(peerIdentityKey)
        var s = storage.getState(peerId)?.takeIf { it.peerIdentityKey == peerB64 && it.sendChain != null }
            ?: startAsInitiator(myIdentityPrivate, peerIdentityKey)
        val (nextChain, mk) = chainStep(unb64(s.sendChain!!))
        val header = Message(s.dhSelfPublic, s.sendN, s.prevSendN, !s.acknowledged, "", "")
        val iv = secureRandomBytes(12)
        val ct = uniffi.typex_mls.aes256GcmEncrypt(mk, iv, plaintext, ad(header))
        s = s.copy(sendChain = b64(nextChain), sendN = s.sendN + 1)
        storage.saveState(peerId, s)
        return json.encodeToString(Message.serializer(), header.copy(iv = b64(iv), ct = b64(ct)))
    }

    /** The plaintext; throws when the message is altered, was read before or belongs to no session. */
    @Synchronized
    fun decrypt(peerId: String, myIdentityPrivate: ByteArray, peerIdentityKey: ByteArray, payload: String): ByteArray {
        val m = json.decodeFromString(Message.serializer(), payload)
        val stored = storage.getState(peerId)
        val slot = stored?.skipped?.get("${m.dh}:${m.n}")
        if (stored != null && slot != null) {
            val mk = storage.getSkippedKey(peerId, slot) ?: throw IllegalStateException("skipped key lost")
            val plain = open(m, mk)
            storage.deleteSkippedKey(peerId, slot)
            storage.saveState(peerId, stored.copy(skipped = stored.skipped - "${m.dh}:${m.n}"))
            return plain
        }
        val newKeys = mutableListOf<Pair<String, ByteArray>>()
        var s: RatchetState = when {
            stored != null && m.dh == stored.dhRemote -> stored
            m.init && (stored == null || m.dh !in stored.seenInits) -> {
                // Both sides opened a session before hearing from the other: the side with the
                // smaller identity key keeps its own, the other takes it; the loser's opening
                // messages are refused.
                if (stored != null && !stored.acknowledged && b64(X25519.getPublicKey(myIdentityPrivate)) < b64(peerIdentityKey)) {
                    storage.saveState(peerId, stored.copy(seenInits = (stored.seenInits + m.dh).takeLast(MAX_SEEN_INITS)))
                    throw IllegalStateException("the peer takes over this side's session")
                }
                startAsResponder(myIdentityPrivate, peerIdentityKey, stored, m.dh)
            }
            stored != null && !m.init -> {
                skipTo(stored, m.pn, newKeys).let { dhStep(it, unb64(m.dh)) }
            }
            else -> throw IllegalStateException("no ratchet session for this message")
        }
        if (m.n < s.recvN) throw IllegalStateException("message key already used")
        s = skipTo(s, m.n, newKeys)
        val (nextChain, mk) = chainStep(unb64(s.recvChain!!))
        val plain = open(m, mk)
        // Keys of the messages jumped over are kept only once this one proved the step right.
        var skipped = s.skipped
        var slotNo = s.nextSlot
        for ((id, key) in newKeys) {
            storage.saveSkippedKey(peerId, slotNo, key)
            skipped = skipped + (id to slotNo++)
        }
        storage.saveState(peerId, s.copy(recvChain = b64(nextChain), recvN = m.n + 1, acknowledged = true,
            skipped = skipped, nextSlot = slotNo))
        return plain
    }

    private fun startAsInitiator(myPrivate: ByteArray, peerKey: ByteArray): RatchetState {
        val dhs = X25519.generateKeyPair()
        val (rk, cks) = rootStep(sessionRoot(myPrivate, peerKey), dh(dhs.privateKey, peerKey))
        return RatchetState(b64(peerKey), b64(rk), b64(dhs.privateKey), b64(dhs.publicKey), b64(peerKey), b64(cks))
    }

    /** A new session opened by the peer's init message; skipped keys and seen inits carry over. */
    private fun startAsResponder(myPrivate: ByteArray, peerKey: ByteArray, old: RatchetState?, initKey: String): RatchetState {
        val fresh = RatchetState(b64(peerKey), b64(sessionRoot(myPrivate, peerKey)), b64(myPrivate),
            b64(X25519.getPublicKey(myPrivate)), skipped = old?.skipped.orEmpty(), nextSlot = old?.nextSlot ?: 0,
            seenInits = (old?.seenInits.orEmpty() + initKey).takeLast(MAX_SEEN_INITS))
        return dhStep(fresh, unb64(initKey))
    }

    private fun dhStep(s: RatchetState, remote: ByteArray): RatchetState {
        val (rk1, ckr) = rootStep(unb64(s.rootKey), dh(unb64(s.dhSelfPrivate), remote))
        val dhs = X25519.generateKeyPair()
        val (rk2, cks) = rootStep(rk1, dh(dhs.privateKey, remote))
        return s.copy(rootKey = b64(rk2), dhSelfPrivate = b64(dhs.privateKey), dhSelfPublic = b64(dhs.publicKey),
            dhRemote = b64(remote), sendChain = b64(cks), recvChain = b64(ckr), sendN = 0, recvN = 0, prevSendN = s.sendN)
    }

    /** Moves the receiving chain to message [until], collecting the keys passed over. */
    private fun skipTo(s: RatchetState, until: Int, out: MutableList<Pair<String, ByteArray>>): RatchetState {
        val chain = s.recvChain ?: return s
        if (until - s.recvN > MAX_SKIP) throw IllegalStateException("too many skipped messages")
        var ck = unb64(chain)
        var n = s.recvN
        while (n < until) {
            val (next, mk) = chainStep(ck)
            out += "${s.dhRemote}:$n" to mk
            ck = next
            n++
        }
        return s.copy(recvChain = b64(ck), recvN = n)
    }

    private fun open(m: Message, mk: ByteArray): ByteArray =
        uniffi.typex_mls.aes256GcmDecrypt(mk, unb64(m.iv), unb64(m.ct), ad(m))

    private fun ad(m: Message): ByteArray = "typex-ratchet-v1|${m.dh}|${m.n}|${m.pn}|${m.init}".encodeToByteArray()

    private fun sessionRoot(myPrivate: ByteArray, peerKey: ByteArray): ByteArray =
        uniffi.typex_mls.hkdfSha256(dh(myPrivate, peerKey), ByteArray(32), "typex-ratchet-root".encodeToByteArray(), 32u)

    private fun rootStep(rk: ByteArray, dhOut: ByteArray): Pair<ByteArray, ByteArray> {
        val out = uniffi.typex_mls.hkdfSha256(dhOut, rk, "typex-ratchet-rk".encodeToByteArray(), 64u)
        return out.copyOfRange(0, 32) to out.copyOfRange(32, 64)
    }

    /** The next chain key and this step's message key. */
    private fun chainStep(ck: ByteArray): Pair<ByteArray, ByteArray> =
        uniffi.typex_mls.hmacSha256(ck, byteArrayOf(2)) to uniffi.typex_mls.hmacSha256(ck, byteArrayOf(1))

    private fun dh(privateKey: ByteArray, publicKey: ByteArray) = uniffi.typex_mls.x25519SharedSecret(privateKey, publicKey)
    private fun b64(b: ByteArray) = Base64Codec.encode(b)
    private fun unb64(s: String) = Base64Codec.decode(s)

    private companion object {
        const val MAX_SKIP = 1000
        const val MAX_SEEN_INITS = 16
    }
}
