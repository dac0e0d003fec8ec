/*
 * Restores a logged-in user's keys from the server backup: it fetches the profile, decrypts its
 * blob with the passphrase, and saves each private key present. X25519 and secp256k1 public keys
 * are derived locally, while Kyber and Dilithium public keys come from the profile's hex strings.
 * Both keysIncomplete and the final check use getHybridExchangeKeyPair as the completeness test.
 * Exceptions are returned as Result.failure.
 */
package com.tortara.app.crypto

import com.tortara.app.data.remote.api.UserApi

/**
 * Rebuilds the local E2EE key bundle from the passphrase-encrypted blob stored on the server
 * ([com.tortara.app.data.remote.dto.UserDto.encryptedKeyBackup]).
 */
class KeyRestoreManager(
    private val userApi: UserApi,
    private val secureKeyStorage: SecureKeyStoreCommon,
) {
    fun keysIncomplete(): Boolean =
        secureKeyStorage.getUserId() != null && secureKeyStorage.getHybridExchangeKeyPair() == null

    suspend fun restoreFromBackup(passphrase: String): Result<Unit> = try {
        // The user id itself is unused; this only ensures a login exists before any network call.
        secureKeyStorage.getUserId()
            ?: error("not logged in")
        val me = userApi.getMe().body() ?: error("could not load profile")
        val blob = me.encryptedKeyBackup ?: error("no key backup on server")
        val material = HashUtils.decryptKeyBackup(blob, passphrase)

        // Public halves are recomputed from each private key, so the backup needs only private
        // keys.
        material["x25519"]?.let {
            secureKeyStorage.saveX25519PrivateKey(it)
            secureKeyStorage.saveX25519PublicKey(X25519.getPublicKey(it))
        }
        material["secp256k1"]?.let {
            secureKeyStorage.saveSecp256k1PrivateKey(it)
            secureKeyStorage.saveSecp256k1PublicKey(Secp256k1.getPublicKey(it))
        }
        material["kyber"]?.let { secureKeyStorage.saveKyberPrivateKey(it) }
        // Blank strings are skipped; for example, hex "0aff" becomes bytes 0x0a, 0xff.
        me.kyberPublicKey?.takeIf { it.isNotBlank() }?.let {
            secureKeyStorage.saveKyberPublicKey(hexToBytes(it))
        }
        material["dilithium"]?.let { secureKeyStorage.saveDilithiumPrivateKey(it) }
        me.dilithiumPublicKey?.takeIf { it.isNotBlank() }?.let {
            secureKeyStorage.saveDilithiumPublicKey(hexToBytes(it))
        }

        // Keys saved above stay stored even when this check fails.
        check(secureKeyStorage.getHybridExchangeKeyPair() != null) {
            "restore incomplete (missing PQ public key?)"
        }
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    private fun hexToBytes(hex: String): ByteArray {
        val clean = hex.trim()
        return ByteArray(clean.length / 2) { i ->
            ((Character.digit(clean[i * 2], 16) shl 4) + Character.digit(clean[i * 2 + 1], 16)).toByte()
        }
    }

    companion object {
        private const val TAG = "KeyRestoreManager"
    }
}
