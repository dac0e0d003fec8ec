/*
 * Maps a JSON entry with snake_case keys, via SerialName, onto camelCase Kotlin properties, with
 * index and tree_size read as plain integers.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent kyber_public_key or crypto_version decodes as an empty string and an absent
 * leaf_version as 1, so payloads lacking them still parse.
 */
@Serializable
data class KtEntryDto(
    @SerialName("user_id")      val userId: String,
    @SerialName("public_key")   val publicKey: String,
    @SerialName("x25519_public_key") val x25519PublicKey: String,
    val index: Int,
    @SerialName("tree_size")    val treeSize: Int,
    @SerialName("kyber_public_key") val kyberPublicKey: String = "",
    @SerialName("crypto_version")   val cryptoVersion: String = "",
    @SerialName("leaf_version")     val leafVersion: Int = 1
)
