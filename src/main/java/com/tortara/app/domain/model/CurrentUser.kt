package com.tortara.app.domain.model

import kotlinx.datetime.Instant

/** The signed-in user. */
data class CurrentUser(
    val id: String,
    val nickname: String,
    val email: String,
    val firstName: String? = null,
    val lastName: String? = null,
    val avatar: String? = null,
    val bio: String? = null,
    val publicKey: String,
    val x25519PublicKey: String,
    val fingerprint: String,
    val quantAddress: String? = null,
    val createdAt: Instant? = null,
)
