package com.tortara.app.crypto

import app.media.Base64Codec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Export/import the full identity + key bundle as a single passphrase-encrypted
 * blob. The blob holds the secp256k1, X25519, Kyber and Dilithium keypairs, auth
 * token, user id, nickname and fingerprint, encrypted with a passphrase-derived key.
 *
 * Format: "TYPEXKEY2:<saltB64>:<ivB64>:<ciphertextB64>" (AES-GCM, Argon2id).
 * Legacy "TYPEXKEY1" blobs (PBKDF2) are still accepted on import.
 */
class KeyBackupManager(private val secureKeyStorage: SecureKeyStoreCommon) {

    private val magic = "TYPEXKEY1" // legacy: PBKDF2 key-wrap
    private val magicV2 = "TYPEXKEY2" // memory-hard: Argon2id key-wrap (current format)

    /** Memory-hard KDF used by [export]. Legacy v1 blobs still import via PBKDF2. */
    private fun argon2id(passphrase: String, salt: ByteArray): ByteArray =
        RustCore.argon2idDerive(passphrase, salt, 32u)

    /**
     * An absent entry gives null. A value that is not a JSON primitive makes jsonPrimitive throw,
     * which fails the whole import.
     */
    private fun get(obj: JsonObject, key: String): ByteArray? =
        obj[key]?.jsonPrimitive?.content?.let { Base64Codec.decode(it) }

    /** Serialize all local keys + identity and encrypt with [passphrase]. */
    fun export(passphrase: String): String {
        val keys = buildJsonObject {
            fun putKey(key: String, bytes: ByteArray?) {
                // Keys that are not stored are left out. On import, missing secp256k1 and X25519
                // public keys are derived from their private keys.
                if (bytes != null) put(key, JsonPrimitive(Base64Codec.encode(bytes)))
            }
            putKey("secp256k1_priv", secureKeyStorage.secp256k1PrivateKey)
            putKey("secp256k1_pub", secureKeyStorage.secp256k1PublicKey)
            putKey("x25519_priv", secureKeyStorage.x25519PrivateKey)
            putKey("x25519_pub", secureKeyStorage.x25519PublicKey)
            putKey("kyber_priv", secureKeyStorage.kyberPrivateKey)
            putKey("kyber_pub", secureKeyStorage.kyberPublicKey)
            // Data-signing (post-quantum).
            putKey("dilithium_priv", secureKeyStorage.dilithiumPrivateKey)
            putKey("dilithium_pub", secureKeyStorage.dilithiumPublicKey)
        }
        val payload = buildJsonObject {
            put("v", JsonPrimitive(1))
            secureKeyStorage.userId?.let { put("userId", JsonPrimitive(it)) }
            secureKeyStorage.getNickname()?.let { put("nickname", JsonPrimitive(it)) }
            // Always written, unlike the nullable fields, so imports get an explicit mode.
            put("anonymous", JsonPrimitive(secureKeyStorage.isAnonymousMode()))
            secureKeyStorage.getFingerprint()?.let { put("fingerprint", JsonPrimitive(it)) }
            secureKeyStorage.getAuthToken()?.let { put("authToken", JsonPrimitive(it)) }
            put("keys", keys)
        }.toString().encodeToByteArray()

        // The salt travels in the blob so import can derive the same key from the passphrase.
        val salt = HashUtils.generateSalt()
        val key = argon2id(passphrase, salt)                 // memory-hard (Argon2id)
        val enc = AesGcm.encrypt(payload, key)
        return listOf(
            magicV2,
            Base64Codec.encode(salt),
            Base64Codec.encode(enc.iv),
            Base64Codec.encode(enc.ciphertext),
        ).joinToString(":")
    }

    /**
     * Only the secp256k1 private key is checked; the other keys may still be absent.
     */
    fun hasKeys(): Boolean = secureKeyStorage.secp256k1PrivateKey != null

    /** Decrypt [blob] with [passphrase] and restore identity + keys. */
    fun import(blob: String, passphrase: String): Result<Unit> = try {
        // trim() drops surrounding whitespace, such as a trailing newline from a pasted blob.
        val parts = blob.trim().split(":")
        // Exactly four colon-separated fields (magic, salt, IV, ciphertext) with a known magic;
        // anything else throws and comes back as a failed Result.
        require(parts.size == 4 && (parts[0] == magic || parts[0] == magicV2)) { "Not an Umbera key backup" }
        val salt = Base64Codec.decode(parts[1])
        val iv = Base64Codec.decode(parts[2])
        val ct = Base64Codec.decode(parts[3])
        // v2 uses Argon2id, v1 uses PBKDF2 — pick the KDF that matches the format.
        val key = if (parts[0] == magicV2) argon2id(passphrase, salt)
        else HashUtils.pbkdf2(passphrase, salt)

        // AES-GCM checks its tag here, so a wrong passphrase or altered blob throws before any key
        // or identity field is written.
        val plain = AesGcm.decrypt(AesGcm.EncryptedData(ct, iv), key)
        val root = Json.parseToJsonElement(plain.decodeToString()).jsonObject
        // A payload without "keys" throws here, still before any storage write.
        val keys = root["keys"]!!.jsonObject

        get(keys, "secp256k1_priv")?.let(secureKeyStorage::saveSecp256k1PrivateKey)
        (get(keys, "secp256k1_pub")
            ?: get(keys, "secp256k1_priv")?.let { Secp256k1.getPublicKey(it) })
            ?.let(secureKeyStorage::saveSecp256k1PublicKey)

        get(keys, "x25519_priv")?.let(secureKeyStorage::saveX25519PrivateKey)
        (get(keys, "x25519_pub")
            ?: get(keys, "x25519_priv")?.let { X25519.getPublicKey(it) })
            ?.let(secureKeyStorage::saveX25519PublicKey)

        get(keys, "kyber_priv")?.let(secureKeyStorage::saveKyberPrivateKey)
        get(keys, "kyber_pub")?.let(secureKeyStorage::saveKyberPublicKey)

        // Data-signing (post-quantum).
        get(keys, "dilithium_priv")?.let(secureKeyStorage::saveDilithiumPrivateKey)
        get(keys, "dilithium_pub")?.let(secureKeyStorage::saveDilithiumPublicKey)

        // Identity fields are restored after the keys; a field absent from the blob leaves the
        // stored value unchanged. Saves are not rolled back if a later step throws.
        root["userId"]?.jsonPrimitive?.content?.let(secureKeyStorage::saveUserId)
        root["nickname"]?.jsonPrimitive?.content?.let(secureKeyStorage::saveNickname)
        // A non-boolean "anonymous" value is skipped instead of failing the import.
        root["anonymous"]?.jsonPrimitive?.booleanOrNull?.let(secureKeyStorage::setAnonymousMode)
        root["fingerprint"]?.jsonPrimitive?.content?.let(secureKeyStorage::saveFingerprint)
        root["authToken"]?.jsonPrimitive?.content?.let(secureKeyStorage::saveAuthToken)
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
