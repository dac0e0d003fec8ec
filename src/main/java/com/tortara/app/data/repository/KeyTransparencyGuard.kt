/*
 * Checks a contact's keys against the key-transparency log entry, inclusion proof and signed tree
 * head fetched for that user, then records the outcome. On a first success it pins the log key, on
 * a key mismatch it flags the contact, and on a failed proof it logs a warning.
 */
package com.tortara.app.data.repository

import com.tortara.app.crypto.KeyTransparencyVerifier
import com.tortara.app.crypto.SecureKeyStoreCommon
import com.tortara.app.data.remote.api.AnonDirectoryApi
import android.util.Log

/**
 * Проверка ключей контакта через Key Transparency.
 *
 * Проверка информационная: ошибки и неуспешные ответы мягко пропускаются.
 * При KEY_MISMATCH контакт помечается как сменивший ключ.
 */
internal suspend fun verifyAndFlagKeyTransparency(
    kt: AnonDirectoryApi, common: SecureKeyStoreCommon,
    userId: String, publicKey: String, x25519Pk: String, logTag: String = "KTGuard",
) {
    try {
        val resp = kt.ktCurrent(userId)
        // Non-success responses and empty bodies end the check quietly, leaving the pin and
        // contact flags unchanged.
        if (!resp.isSuccessful) return
        val body = resp.body() ?: return

        val entryDto = body.entry
        // DTO fields are passed positionally, so their order must match Entry's constructor.
        val entry = KeyTransparencyVerifier.Entry(
            entryDto.userId, entryDto.publicKey, entryDto.x25519PublicKey,
            entryDto.index, entryDto.treeSize, entryDto.kyberPublicKey,
            entryDto.cryptoVersion, entryDto.leafVersion,
        )
        val proof = body.proof.map { KeyTransparencyVerifier.ProofNode(it.hash, it.isRight) }
        val sth = KeyTransparencyVerifier.Sth(
            body.sth.treeSize, body.sth.rootHash, body.sth.timestamp,
            body.sth.signature, body.sth.publicKey,
        )
        // Null means no log key is pinned yet and is passed to verify as is.
        val pinned = common.getKtPinnedPublicKey()
        val result = KeyTransparencyVerifier.verify(
            entry, proof, sth,
            publicKey, x25519Pk,
            pinned,
        )

        when (result) {
            // Ключ KT ещё не запинен → пиним ключ из STH (TOFU).
            KeyTransparencyVerifier.Result.OK -> if (pinned == null) common.setKtPinnedPublicKey(sth.publicKey)
            // Only KEY_MISMATCH changes the contact's state; MISMATCH and UNVERIFIED leave it
            // untouched.
            KeyTransparencyVerifier.Result.KEY_MISMATCH -> common.markPeerKeyChanged(userId)
            KeyTransparencyVerifier.Result.MISMATCH -> Log.w(logTag, "key transparency proof fails for $userId")
            KeyTransparencyVerifier.Result.UNVERIFIED -> Unit
        }
    } catch (e: Exception) {
        // Ошибки проверки не прерывают вызывающего.
    }
}
