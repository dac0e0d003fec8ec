package com.tortara.app.data.remote.dto

import com.tortara.app.domain.model.User
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * A createdAt such as "yesterday" fails to parse and becomes the current time, so two conversions
 * of the same DTO can give different createdAt values.
 */
@Serializable
data class UserDto(
    val id: String,
    val username: String = "",
    val email: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    val bio: String? = null,
    val publicKey: String,
    val x25519PublicKey: String,
    val kyberPublicKey: String? = null,
    val dilithiumPublicKey: String? = null,
    val keyBindingSig: String? = null,
    val isOnline: Boolean = false,
    val lastSeen: String? = null,
    val createdAt: String? = null,
    val quantAddress: String? = null,
    val encryptedKeyBackup: String? = null,
) {
    /** Timestamps that are missing or not ISO-8601 give null; createdAt then falls back to now. */
    fun toDomain(): User = User(
        id = id,
        username = username,
        email = email,
        firstName = firstName,
        lastName = lastName,
        nickname = nickname,
        avatar = avatar,
        bio = bio,
        publicKey = publicKey,
        x25519PublicKey = x25519PublicKey,
        quantAddress = quantAddress,
        isOnline = isOnline,
        lastSeen = lastSeen?.let { runCatching { Instant.parse(it) }.getOrNull() },
        createdAt = createdAt?.let { runCatching { Instant.parse(it) }.getOrNull() } ?: Clock.System.now(),
    )
}
