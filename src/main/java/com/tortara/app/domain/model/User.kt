package com.tortara.app.domain.model

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * A user as the app shows it. [displayName] defaults to the nickname, else the username.
 */
data class User(
    val id: String,
    val username: String = "",
    val email: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    val bio: String? = null,
    val publicKey: String = "",
    val x25519PublicKey: String = "",
    val quantAddress: String? = null,
    val isOnline: Boolean = false,
    val lastSeen: Instant? = null,
    val createdAt: Instant = Clock.System.now(),
    val displayName: String = nickname?.takeIf { it.isNotBlank() } ?: username,
    val isFavorite: Boolean = false,
    val isBlocked: Boolean = false,
    val isTyping: Boolean = false,
) {
    /** Up to two letters for the avatar: the first letter of the first two words of the name. */
    val initials: String
        get() = displayName.split(' ').filter { it.isNotBlank() }.take(2)
            .joinToString("") { it.take(1) }.uppercase().ifEmpty { "?" }
}
