package com.tortara.app.crypto.amf

import app.media.SessionLock
import com.tortara.app.crypto.AmfFfi
import com.tortara.app.crypto.SecureKeyStoreCommon

/**
 * Asymmetric message franking: builds the franking record a sender attaches to a
 * message and verifies a received one.
 *
 * A single fixed judge key ([JUDGE_KEY_ID] / [judgePublicKey]) is used for every message.
 */
class AmfManager(
  private val secureKeyStorage: SecureKeyStoreCommon,
) {
  data class Franking(
    val frankKey: ByteArray,
    val commit: ByteArray,
    val sig: ByteArray,
  ) {
    override fun hashCode(): Int = 31 * (31 * frankKey.contentHashCode() + commit.contentHashCode()) + sig.contentHashCode()
  }

  private val keygenLock = SessionLock()

  /**
   * Returns this device's AMF public key, generating and persisting a key pair on
   * first use.
   */
  fun myAmfPublicKey(): ByteArray {
    // The lock makes the read-or-generate step atomic, so concurrent first calls cannot generate
    // and persist two different key pairs.
    keygenLock.lock()
    try {
      return secureKeyStorage.getAmfPublicKey() ?: AmfFfi.amfKeygen().also {
        // The secret is saved before the public key, so a stored public key implies its secret was
        // already saved. A missing public key triggers a fresh pair.
        secureKeyStorage.saveAmfPrivateKey(it.secret)
        secureKeyStorage.saveAmfPublicKey(it.public)
      }.public
    } finally {
      keygenLock.unlock()
    }
  }

  private fun myAmfPrivateKey(): ByteArray {
    myAmfPublicKey() // ensure the pair is generated+persisted before secret lookup
    return secureKeyStorage.getAmfPrivateKey()
      ?: error("AMF private key missing")
  }

  /** Identifier and public key of the judge. */
  fun judgeKeyId(): String = JUDGE_KEY_ID
  fun judgePublicKey(): ByteArray = hexToBytes(JUDGE_PUBLIC_HEX)

  /**
   * Group AMF franking under the group seed: commits to [plaintext] under a fresh
   * random 32-byte frank key and signs it with this device's AMF key for the group
   * receiver derived from [groupSeed] and the judge key. Returns null on failure.
   */
  fun frank(groupSeed: ByteArray, plaintext: ByteArray): Franking? = runCatching {
    // A new frank key is drawn for every message, so the same plaintext gives a different
    // commitment each time.
    val frankKey = com.tortara.app.crypto.secureRandomBytes(32)
    val commit = com.tortara.app.crypto.AmfFfi.amfCommit(frankKey, plaintext)
    // Shared group receiver = AMF public key derived from this seed.
    val groupReceiver = com.tortara.app.crypto.AmfFfi.amfKeypairFromSeed(groupSeed).public
    val sig = com.tortara.app.crypto.AmfFfi.amfFrank(
      myAmfPrivateKey(), groupReceiver, judgePublicKey(), plaintext,
    )
    Franking(frankKey, commit, sig)
  }.getOrNull()

  /** Group receiver AMF public key for a group seed. */
  fun groupReceiverPublic(groupSeed: ByteArray): ByteArray =
    com.tortara.app.crypto.AmfFfi.amfKeypairFromSeed(groupSeed).public

  /**
   * Group AMF verify: opens the commitment and checks the signature against the
   * group-receiver public key derived from [groupSeed]. Returns false on failure.
   */
  fun verify(
    groupSeed: ByteArray, senderAmfPub: ByteArray,
    plaintext: ByteArray, commit: ByteArray, frankKey: ByteArray, sig: ByteArray,
  ): Boolean = runCatching {
    val openedCommit = com.tortara.app.crypto.AmfFfi.amfCommit(frankKey, plaintext)
    // The early return exits verify itself, since runCatching is inline, so a commitment mismatch
    // yields false before the signature is checked.
    if (!openedCommit.contentEquals(commit)) return false
    val judgePk = judgePublicKey()
    val groupReceiver = com.tortara.app.crypto.AmfFfi.amfKeypairFromSeed(groupSeed).public
    com.tortara.app.crypto.AmfFfi.amfVerify(
      senderAmfPub, groupReceiver, judgePk, plaintext, sig,
    )
  }.getOrDefault(false)

  /**
   * Each pair of hex digits gives one byte, e.g. "a7" becomes 0xA7. A non-hex character throws. A
   * new array is built on every call.
   */
  private fun hexToBytes(hex: String): ByteArray =
    ByteArray(hex.length / 2) { ((hex[it * 2].digitToInt(16) shl 4) + hex[it * 2 + 1].digitToInt(16)).toByte() }

  companion object {
    const val JUDGE_KEY_ID = "v1"
    private const val JUDGE_PUBLIC_HEX =
      "e8f739a2e41155558b7192dcf9ec670db0011a2331b75eac4c845bfd8e92a700"
    const val GROUP_RECEIVER_LABEL = "typex-amf-rcv-v1"
  }
}
