package com.tortara.app.crypto

import app.media.Base64Codec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.security.MessageDigest
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

object HashUtils {

    private const val BACKUP_ITERATIONS = 600_000

    fun sha256(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(data)

    /** Lowercase hex SHA-256 of the UTF-8 text. */
    fun sha256Hex(text: String): String = sha256(text.encodeToByteArray()).toHex()

    fun generateSalt(size: Int = 32): ByteArray = secureRandomBytes(size)

    /** PBKDF2-HMAC-SHA256; the defaults give the 32-byte key of a legacy (v1) login and key backup. */
    fun pbkdf2(password: String, salt: ByteArray, iterations: Int = 100_000, keyLength: Int = 32): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, iterations, keyLength * 8))
            .encoded

    /** A public key's fingerprint: lowercase hex SHA-256. */
    fun generateFingerprint(publicKey: ByteArray): String = sha256(publicKey).toHex()

    /**
     * The private keys by name, encrypted with [password]: "<saltB64>:<ivB64>:<ciphertextB64>",
     * AES-GCM under PBKDF2 of the password over a JSON object of Base64 values.
     */
    fun encryptKeyBackup(keys: Map<String, ByteArray>, password: String): String {
        val json = JsonObject(keys.mapValues { JsonPrimitive(Base64Codec.encode(it.value)) })
        val salt = generateSalt()
        val enc = AesGcm.encrypt(json.toString().encodeToByteArray(), pbkdf2(password, salt, BACKUP_ITERATIONS))
        return listOf(salt, enc.iv, enc.ciphertext).joinToString(":") { Base64Codec.encode(it) }
    }

    /** Reverses [encryptKeyBackup]; a wrong password or altered blob throws. */
    fun decryptKeyBackup(blob: String, password: String): Map<String, ByteArray> {
        val parts = blob.trim().split(":")
        require(parts.size == 3) { "malformed key backup" }
        val (salt, iv, ct) = parts.map { Base64Codec.decode(it) }
        val plain = AesGcm.decrypt(AesGcm.EncryptedData(ct, iv), pbkdf2(password, salt, BACKUP_ITERATIONS))
        return Json.parseToJsonElement(plain.decodeToString()).jsonObject
            .mapValues { Base64Codec.decode(it.value.jsonPrimitive.content) }
    }

    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
}
