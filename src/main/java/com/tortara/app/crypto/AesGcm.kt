package com.tortara.app.crypto

import app.media.Base64Codec
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/** AES-GCM with a random 12-byte IV and a 128-bit tag; a failed tag check throws. */
object AesGcm {

    class EncryptedData(val ciphertext: ByteArray, val iv: ByteArray) {
        /** Base64 of the IV followed by the ciphertext and tag. */
        fun toBase64(): String = Base64Codec.encode(iv + ciphertext)
    }

    fun encrypt(plaintext: ByteArray, key: ByteArray): EncryptedData {
        val iv = secureRandomBytes(12)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        return EncryptedData(cipher.doFinal(plaintext), iv)
    }

    fun decrypt(data: EncryptedData, key: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, data.iv))
        return cipher.doFinal(data.ciphertext)
    }
}
