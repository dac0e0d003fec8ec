/*
 * Holds a serializable user record that carries only public key material and profile and status
 * fields, with no auth fields. It converts that record into two other shapes: a full user record
 * and a key-only record. publicKey and x25519PublicKey are the only fields without defaults, so a
 * payload missing either cannot be decoded.
 */
package com.tortara.app.data.remote.api

import com.tortara.app.data.remote.dto.UserDto
import com.tortara.app.data.remote.dto.UserKeysDto
import kotlinx.serialization.Serializable

/**
 * DTO for anonymous user data (public keys only, no auth fields).
 */
@Serializable
data class AnonUserDto(
    val id: String,
    val username: String = "",
    val nickname: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val avatar: String? = null,
    val bio: String? = null,

    // Crypto keys (public only)
    val publicKey: String,
    val x25519PublicKey: String,
    val kyberPublicKey: String? = null,
    val dilithiumPublicKey: String? = null,
    val keyBindingSig: String? = null,
    val cryptoVersion: String? = null,

    // Status
    val isOnline: Boolean = false,
    val lastSeen: String? = null,
    val createdAt: String? = null,

    // Discovery
    val quantAddress: String? = null
) {
    /**
     * Copies fields one-to-one by name; cryptoVersion is not among them.
     */
    fun toUserDto() = UserDto(
        id = id,
        username = username,
        firstName = firstName,
        lastName = lastName,
        nickname = nickname,
        avatar = avatar,
        bio = bio,
        publicKey = publicKey,
        x25519PublicKey = x25519PublicKey,
        kyberPublicKey = kyberPublicKey,
        dilithiumPublicKey = dilithiumPublicKey,
        keyBindingSig = keyBindingSig,
        isOnline = isOnline,
        lastSeen = lastSeen,
        createdAt = createdAt,
        quantAddress = quantAddress
    )

    /**
     * Keeps only the four public keys plus cryptoVersion, dropping profile, status and
     * keyBindingSig; it is the only mapping here that carries cryptoVersion.
     */
    fun toUserKeysDto() = UserKeysDto(
        publicKey = publicKey,
        x25519PublicKey = x25519PublicKey,
        kyberPublicKey = kyberPublicKey,
        dilithiumPublicKey = dilithiumPublicKey,
        cryptoVersion = cryptoVersion
    )
}
