/*
 * Pairs a user's public key with its X25519 public key.
 */
package com.tortara.app.domain.model

data class UserKeys(
    val publicKey: String,
    val x25519PublicKey: String,
)
