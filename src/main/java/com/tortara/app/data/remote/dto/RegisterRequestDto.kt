/*
 * Holds a registration payload for kotlinx.serialization: hashed nickname and password, salt,
 * plain nickname and four public keys.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Callers can omit the last two arguments, which then default to a null key backup and
 * cryptoVersion "v2".
 */
@Serializable
data class RegisterRequestDto(
    val nicknameHash: String,
    val passwordHash: String,
    val salt: String,
    val nickname: String,
    val publicKey: String,
    val x25519PublicKey: String,
    val kyberPublicKey: String,
    val dilithiumPublicKey: String,
    val encryptedKeyBackup: String? = null,
    val cryptoVersion: String = "v2"
)
