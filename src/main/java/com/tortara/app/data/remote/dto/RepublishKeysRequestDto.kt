/*
 * Serializable payload carrying two required key strings.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The four later fields default to empty strings when a caller omits them.
 */
@Serializable
data class RepublishKeysRequestDto(
    val publicKey: String,
    val x25519PublicKey: String,
    val kyberPublicKey: String = "",
    val dilithiumPublicKey: String = "",
    val keyBindingSig: String = "",
    val inboxVerifyPub: String = "",
)
