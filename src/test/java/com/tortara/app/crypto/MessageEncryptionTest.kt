/*
 * Drives MessageEncryption end to end between two in-memory users. It covers ratchet messages
 * wrapped in sealed-sender packages, sessions started by both sides at once, replay and tamper
 * rejection, signed signaling messages, rendezvous mailbox ids with an inbox read proof, and
 * key-transparency proof checks. Each User owns its own key store and ratchet storage, so the
 * sides share nothing but the packages passed between them. JUnit builds a new instance per test,
 * so every test starts with fresh keys and no sessions.
 */
package com.tortara.app.crypto

import app.media.Base64Codec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class MessageEncryptionTest {

    /**
     * Stores the id and both key pairs during construction, so they are in place before the first
     * seal or open.
     */
    private class User(val id: String) {
        val store = memoryKeyStore()
        val x25519 = X25519.generateKeyPair()
        val secp = Secp256k1.generateKeyPair()
        val crypto = MessageEncryption(store, RatchetStorageCommon(MemoryKvStore()))

        init {
            store.saveUserId(id)
            store.saveX25519PrivateKey(x25519.privateKey)
            store.saveX25519PublicKey(x25519.publicKey)
            store.saveSecp256k1PrivateKey(secp.privateKey)
            store.saveSecp256k1PublicKey(secp.publicKey)
        }

        /**
         * Encrypts a ratchet payload for the peer under the peer's secp256k1 and X25519 public
         * keys. It then wraps the payload in a sealed-sender envelope that carries this user's id
         * and is addressed to the peer's X25519 key.
         */
        fun sealTo(peer: User, text: String) = crypto.createSealedSender(
            crypto.encryptMessageAsPayload(text, peer.id, peer.secp.publicKey, peer.x25519.publicKey, "message"),
            id, peer.x25519.publicKey,
        )

        /**
         * Opening takes two steps: unsealing reveals the sender id and inner payload, then
         * decryption yields the text. The result pairs the sender id with the content.
         */
        fun open(ssp: MessageEncryption.SealedSenderPackage): Pair<String, String> {
            val raw = crypto.openSealedSenderFull(ssp)
            return raw.senderId to crypto.decryptMessageFromSealedSender(raw).content
        }
    }

    private val alice = User("alice")
    private val bob = User("bob")

    @Test
    fun sealedRatchetMessagesOpenOutOfOrderAndTheReplyComesBack() {
        // All three are sealed before any is opened. bob reads m3 first, and the two earlier
        // messages must still open afterwards.
        val sent = (1..3).map { alice.sealTo(bob, "m$it") }
        assertEquals("alice" to "m3", bob.open(sent[2]))
        assertEquals("alice" to "m1", bob.open(sent[0]))
        assertEquals("alice" to "m2", bob.open(sent[1]))
        // The reply and m4 show the session keeps working in both directions after out-of-order
        // delivery.
        assertEquals("bob" to "reply", alice.open(bob.sealTo(alice, "reply")))
        assertEquals("alice" to "m4", bob.open(alice.sealTo(bob, "m4")))
    }

    @Test
    fun sessionsOpenedByBothSidesAtOnceSettleOnOne() {
        val fromAlice = alice.sealTo(bob, "hello bob")
        val fromBob = bob.sealTo(alice, "hello alice")
        // The side whose X25519 public key has the smaller Base64 text is the keeper.
        val (keeper, other) = if (Base64Codec.encode(alice.x25519.publicKey) < Base64Codec.encode(bob.x25519.publicKey))
            alice to bob else bob to alice
        val toKeeper = if (keeper === alice) fromBob else fromAlice
        val toOther = if (keeper === alice) fromAlice else fromBob
        // The other side accepts the keeper's message and so adopts the keeper's session.
        assertEquals(keeper.id, other.open(toOther).first)
        // The message the other side built on its own session is refused by the keeper. The next
        // two exchanges show both sides then use the one surviving session.
        assertThrows(Exception::class.java) { keeper.open(toKeeper) }
        assertEquals(other.id to "again", keeper.open(other.sealTo(keeper, "again")))
        assertEquals(keeper.id to "ok", other.open(keeper.sealTo(other, "ok")))
    }

    @Test
    fun replayedTamperedOrMisattributedPackagesAreRefused() {
        val first = alice.sealTo(bob, "once")
        val second = alice.sealTo(bob, "twice")
        bob.open(second)
        bob.open(first)
        // Each package opens once. Opening either one again throws, even though they were first
        // read out of order.
        assertThrows(Exception::class.java) { bob.open(first) }
        assertThrows(Exception::class.java) { bob.open(second) }

        val next = alice.sealTo(bob, "next")
        // Bumps one byte in the middle of the decoded sealed data. The altered copy must fail, and
        // the untouched original must still open afterwards, so the failed attempt left bob's
        // state unchanged.
        val bytes = Base64Codec.decode(next.sealedData).also { it[it.size / 2] = (it[it.size / 2] + 1).toByte() }
        assertThrows(Exception::class.java) { bob.open(next.copy(sealedData = Base64Codec.encode(bytes))) }
        assertEquals("alice" to "next", bob.open(next))

        // Another key pair claiming to be the pinned alice.
        val mallory = User("alice")
        assertThrows(Exception::class.java) { bob.open(mallory.sealTo(bob, "hi")) }
    }

    @Test
    fun signalingMessageNeedsTheSendersSignature() {
        // Signaling messages skip the sealed-sender wrapper, so the caller passes the sender's
        // secp256k1 public key to decryptMessageRaw for the signature check. Passing bob's own key
        // must throw.
        val enc = alice.crypto.encryptMessage("offer", "bob", bob.secp.publicKey, bob.x25519.publicKey, "signaling")
        val read = bob.crypto.decryptMessageRaw(enc.encryptedData, enc.iv, enc.signature, enc.ephemeralPublicKey, alice.secp.publicKey)
        assertEquals("offer", read.content)
        assertThrows(Exception::class.java) {
            bob.crypto.decryptMessageRaw(enc.encryptedData, enc.iv, enc.signature, enc.ephemeralPublicKey, bob.secp.publicKey)
        }
    }

    @Test
    fun bothSidesDeriveTheSameMailboxAndTheInboxProofChecksOut() {
        // The ids are directional: alice's send id to bob equals bob's receive id from alice,
        // while bob's send id to alice differs.
        val sendId = alice.crypto.rendezvousSendId("bob", bob.x25519.publicKey)
        assertEquals(sendId, bob.crypto.rendezvousRecvId("alice", alice.x25519.publicKey))
        assertNotEquals(sendId, bob.crypto.rendezvousSendId("alice", alice.x25519.publicKey))

        val rid = bob.crypto.selfInboxId("bob", bob.x25519.publicKey)
        // The proof has the form timestamp:signature. The signature covers
        // inbox-read:rid:-1:timestamp under an Ed25519 key that InboxReadCapability derives from
        // bob's X25519 private key.
        val (ts, sig) = bob.crypto.inboxReadProof(rid, -1L, 1_700_000_000L)!!.split(":")
        val verifyKey = InboxReadCapability.verifyPublicKeyHex(bob.x25519.privateKey)!!
        assertTrue(RustCore.ed25519Verify(verifyKey.unhex(), "inbox-read:$rid:-1:$ts".encodeToByteArray(), sig.unhex()))
    }

    @Test
    fun keyTransparencyProofMustReachTheSignedRoot() {
        val entry = KeyTransparencyVerifier.Entry("bob", "02ab", "eDI1NTE5", 0, 2, "", "v1", 1)
        // A leaf hash is SHA-256 over a zero byte, then the entry's fields joined by newlines
        // after a version label. An inner node is SHA-256 over a one byte, then the left child,
        // then the right child.
        val leaf = RustCore.sha256(byteArrayOf(0) + "typex-kt-leaf-v1\nbob\n02ab\neDI1NTE5\n\nv1".encodeToByteArray())
        val sibling = RustCore.sha256("other leaf".encodeToByteArray())
        val root = RustCore.sha256(byteArrayOf(1) + leaf + sibling).hex()
        val seed = ByteArray(32) { 7 }
        // The signed text joins a label, 2, the hex root and 99 with newlines, matching the Sth
        // fields. It is signed with an Ed25519 key derived from a fixed seed.
        val sig = uniffi.typex_mls.ed25519Sign("typex-kt-sth-v1\n2\n$root\n99".encodeToByteArray(), seed).hex()
        val logKey = uniffi.typex_mls.ed25519PublicFromSeed(seed).hex()
        val sth = KeyTransparencyVerifier.Sth(2, root, 99, sig, logKey)
        // The true flag puts the sibling on the right, matching how root was built from leaf then
        // sibling. The false flag below builds a different root and gives MISMATCH.
        val proof = listOf(KeyTransparencyVerifier.ProofNode(sibling.hex(), true))

        assertEquals(KeyTransparencyVerifier.Result.OK, KeyTransparencyVerifier.verify(entry, proof, sth, "02ab", "eDI1NTE5", null))
        val wrongProof = listOf(KeyTransparencyVerifier.ProofNode(sibling.hex(), false))
        assertEquals(KeyTransparencyVerifier.Result.MISMATCH, KeyTransparencyVerifier.verify(entry, wrongProof, sth, "02ab", "eDI1NTE5", null))
        // A pinned log key changed in its first byte gives MISMATCH. A key that differs from the
        // entry's 02ab gives KEY_MISMATCH even with the right log key. The null pin above accepts
        // the key carried in the Sth.
        assertEquals(KeyTransparencyVerifier.Result.MISMATCH, KeyTransparencyVerifier.verify(entry, proof, sth, "02ab", "eDI1NTE5", "00" + logKey.drop(2)))
        assertEquals(KeyTransparencyVerifier.Result.KEY_MISMATCH, KeyTransparencyVerifier.verify(entry, proof, sth, "02cd", "eDI1NTE5", logKey))
    }

    /**
     * Lowercase hex with two digits per byte; unhex expects an even-length string.
     */
    private fun ByteArray.hex() = joinToString("") { "%02x".format(it) }
    private fun String.unhex() = chunked(2).map { it.toInt(16).toByte() }.toByteArray()
}
