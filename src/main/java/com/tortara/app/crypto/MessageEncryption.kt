package com.tortara.app.crypto

import app.media.Base64Codec
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * One-to-one encryption. [encryptMessage] seals a single message to the peer's X25519 key under a
 * fresh ephemeral key and signs it with the own secp256k1 key; [encryptMessageAsPayload] goes
 * through the per-peer [DoubleRatchet], and [createSealedSender] wraps such a payload so that only
 * the peer, on opening it, learns who sent it. Binary values are Base64 unless said otherwise.
 */
class MessageEncryption(
    private val keyStore: SecureKeyStoreCommon,
    ratchetStorage: RatchetStorageCommon,
) {

    class EncryptedMessage(val encryptedData: String, val iv: String, val signature: String, val ephemeralPublicKey: String)

    class DecryptedContent(val content: String)

    /** What the relay carries: the ephemeral key and the sealed sender content. */
    @Serializable
    data class SealedSenderPackage(val ephemeralPublicKey: String, val iv: String, val sealedData: String)

    /** The opened package: the sender, its keys (secp256k1 hex, X25519 Base64) and the ratchet payload. */
    @Serializable
    data class SealedSenderContent(
        val senderId: String,
        val senderPublicKey: String,
        val senderX25519PublicKey: String,
        val payload: String,
        val signature: String,
    )

    private val ratchet = DoubleRatchet(ratchetStorage)
    private val json = Json { ignoreUnknownKeys = true }

    /** One message to [peerX25519], readable by [decryptMessageRaw]; [peerId] and [label] are not part of it. */
    @Suppress("UNUSED_PARAMETER")
    fun encryptMessage(plaintext: String, peerId: String, peerPublicKey: ByteArray, peerX25519: ByteArray, label: String): EncryptedMessage {
        val eph = X25519.generateKeyPair()
        val key = ephemeralKey(dh(eph.privateKey, peerX25519), eph.publicKey, peerX25519)
        val iv = secureRandomBytes(12)
        val ct = uniffi.typex_mls.aes256GcmEncrypt(key, iv, plaintext.encodeToByteArray(), eph.publicKey)
        val sig = sign(eph.publicKey + iv + ct)
        return EncryptedMessage(b64(ct), b64(iv), b64(sig), b64(eph.publicKey))
    }

    /** Throws when the signature of [peerPublicKey] (the sender's secp256k1 key) or the ciphertext fails. */
    fun decryptMessageRaw(encryptedData: String, iv: String, signature: String, ephemeralPublicKey: String, peerPublicKey: ByteArray): DecryptedContent {
        val eph = unb64(ephemeralPublicKey)
        val ivBytes = unb64(iv)
        val ct = unb64(encryptedData)
        require(verify(eph + ivBytes + ct, unb64(signature), peerPublicKey)) { "bad signature" }
        val myPrivate = keyStore.getX25519PrivateKey() ?: throw IllegalStateException("no X25519 key")
        val key = ephemeralKey(dh(myPrivate, eph), eph, X25519.getPublicKey(myPrivate))
        return DecryptedContent(uniffi.typex_mls.aes256GcmDecrypt(key, ivBytes, ct, eph).decodeToString())
    }

    /** A ratchet message to [peerId] for [createSealedSender]. */
    @Suppress("UNUSED_PARAMETER")
    fun encryptMessageAsPayload(plaintext: String, peerId: String, peerPublicKey: ByteArray, peerX25519: ByteArray, label: String): String {
        val myPrivate = keyStore.getX25519PrivateKey() ?: throw IllegalStateException("no X25519 key")
        return ratchet.encrypt(peerId, myPrivate, peerX25519, plaintext.encodeToByteArray())
    }

    /** Seals [payload] and the sender's identity, signed, to the recipient's [peerX25519] key. */
    fun createSealedSender(payload: String, myUserId: String, peerX25519: ByteArray): SealedSenderPackage {
        val myPublic = keyStore.getSecp256k1PublicKey() ?: throw IllegalStateException("no signing key")
        val myX25519 = keyStore.getX25519PublicKey() ?: throw IllegalStateException("no X25519 key")
        val sig = sign(sealedBinding(myUserId, peerX25519, payload))
        val content = SealedSenderContent(myUserId, myPublic.toHex(), b64(myX25519), payload, b64(sig))
        val eph = X25519.generateKeyPair()
        val key = sealedKey(dh(eph.privateKey, peerX25519), eph.publicKey, peerX25519)
        val iv = secureRandomBytes(12)
        val ct = uniffi.typex_mls.aes256GcmEncrypt(key, iv,
            json.encodeToString(SealedSenderContent.serializer(), content).encodeToByteArray(), eph.publicKey)
        return SealedSenderPackage(b64(eph.publicKey), b64(iv), b64(ct))
    }

    /**
     * Opens a package sealed to this user. Throws when it was altered, its signature fails, or the
     * sender's keys differ from those pinned for that user.
     */
    fun openSealedSenderFull(ssp: SealedSenderPackage): SealedSenderContent {
        val myPrivate = keyStore.getX25519PrivateKey() ?: throw IllegalStateException("no X25519 key")
        val myPublic = X25519.getPublicKey(myPrivate)
        val eph = unb64(ssp.ephemeralPublicKey)
        val plain = uniffi.typex_mls.aes256GcmDecrypt(sealedKey(dh(myPrivate, eph), eph, myPublic), unb64(ssp.iv),
            unb64(ssp.sealedData), eph)
        val content = json.decodeFromString(SealedSenderContent.serializer(), plain.decodeToString())
        val senderPublic = content.senderPublicKey.hexToBytes()
        require(verify(sealedBinding(content.senderId, myPublic, content.payload), unb64(content.signature), senderPublic)) {
            "bad sender signature"
        }
        val trust = keyStore.checkAndPinPeerKey(content.senderId, senderPublic, unb64(content.senderX25519PublicKey))
        require(trust != PeerKeyTrust.CHANGED) { "sender keys differ from the pinned ones" }
        return content
    }

    /** Reads the ratchet payload of an opened package; a message is read once. */
    fun decryptMessageFromSealedSender(raw: SealedSenderContent): DecryptedContent {
        val myPrivate = keyStore.getX25519PrivateKey() ?: throw IllegalStateException("no X25519 key")
        val plain = ratchet.decrypt(raw.senderId, myPrivate, unb64(raw.senderX25519PublicKey), raw.payload)
        return DecryptedContent(plain.decodeToString())
    }

    /** The mailbox this user sends to [peerId] under; null without own keys. */
    fun rendezvousSendId(peerId: String, peerX25519: ByteArray): String? {
        val me = keyStore.getUserId() ?: return null
        return rendezvousId(me, peerId, peerX25519)
    }

    /** The mailbox [peerId] sends to this user under: its [rendezvousSendId] for this user. */
    fun rendezvousRecvId(peerId: String, peerX25519: ByteArray): String? {
        val me = keyStore.getUserId() ?: return null
        return rendezvousId(peerId, me, peerX25519)
    }

    /** The user's own inbox, which anyone holding its public key can address: hex SHA-256. */
    fun selfInboxId(userId: String, x25519PublicKey: ByteArray): String =
        RustCore.sha256("typex-inbox-v1\n$userId\n".encodeToByteArray() + x25519PublicKey).toHex()

    /**
     * Proof that this user may read inbox [rid] from [since] at [nowSec]: "<nowSec>:<hex Ed25519
     * signature over "inbox-read:<rid>:<since>:<nowSec>">", checked against
     * [InboxReadCapability.verifyPublicKeyHex]. Null without an X25519 key.
     */
    fun inboxReadProof(rid: String, since: Long, nowSec: Long): String? {
        val myPrivate = keyStore.getX25519PrivateKey() ?: return null
        val sig = InboxReadCapability.sign(myPrivate, "inbox-read:$rid:$since:$nowSec".encodeToByteArray())
        return "$nowSec:${sig.toHex()}"
    }

    /** Hex of HKDF over the static X25519 agreement, bound to the direction from [from] to [to]. */
    private fun rendezvousId(from: String, to: String, peerX25519: ByteArray): String? {
        val myPrivate = keyStore.getX25519PrivateKey() ?: return null
        return uniffi.typex_mls.hkdfSha256(dh(myPrivate, peerX25519), ByteArray(32),
            "typex-rdv-v1\n$from\n$to".encodeToByteArray(), 32u).toHex()
    }

    private fun sealedBinding(senderId: String, recipientX25519: ByteArray, payload: String): ByteArray =
        "typex-sealed-v1\n$senderId\n${b64(recipientX25519)}\n$payload".encodeToByteArray()

    private fun ephemeralKey(shared: ByteArray, eph: ByteArray, recipient: ByteArray) =
        uniffi.typex_mls.hkdfSha256(shared, eph + recipient, "typex-msg-v1".encodeToByteArray(), 32u)

    private fun sealedKey(shared: ByteArray, eph: ByteArray, recipient: ByteArray) =
        uniffi.typex_mls.hkdfSha256(shared, eph + recipient, "typex-sealed-sender-v1".encodeToByteArray(), 32u)

    private fun sign(data: ByteArray): ByteArray {
        val key = keyStore.getSecp256k1PrivateKey() ?: throw IllegalStateException("no signing key")
        return uniffi.typex_mls.secp256k1SignHash(RustCore.sha256(data), key)
    }

    private fun verify(data: ByteArray, signature: ByteArray, publicKey: ByteArray): Boolean =
        uniffi.typex_mls.secp256k1VerifyHash(RustCore.sha256(data), signature, publicKey)

    private fun dh(privateKey: ByteArray, publicKey: ByteArray) = uniffi.typex_mls.x25519SharedSecret(privateKey, publicKey)
    private fun b64(b: ByteArray) = Base64Codec.encode(b)
    private fun unb64(s: String) = Base64Codec.decode(s)
    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
    private fun String.hexToBytes(): ByteArray = chunked(2).map { it.toInt(16).toByte() }.toByteArray()
}
