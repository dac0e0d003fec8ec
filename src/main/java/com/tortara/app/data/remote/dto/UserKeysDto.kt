/*
 * Serializable holder of a user's public keys that converts to the domain UserKeys model.
 */
package com.tortara.app.data.remote.dto

import com.tortara.app.domain.model.UserKeys
import kotlinx.serialization.Serializable

@Serializable
data class UserKeysDto(
    val publicKey: String,
    val x25519PublicKey: String,
    val kyberPublicKey: String? = null,
    val dilithiumPublicKey: String? = null,
    val cryptoVersion: String? = null
) {
    /**
     * Only publicKey and x25519PublicKey reach UserKeys; the Kyber, Dilithium and version fields
     * stay behind.
     */
    fun toDomain(): UserKeys = UserKeys(
        publicKey = publicKey,
        x25519PublicKey = x25519PublicKey
    )
}
