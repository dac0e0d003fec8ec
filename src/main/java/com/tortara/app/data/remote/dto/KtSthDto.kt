/*
 * Maps JSON keys tree_size, root_hash and public_key, plus timestamp and signature, onto typed
 * camelCase fields.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KtSthDto(
    @SerialName("tree_size") val treeSize: Int,
    @SerialName("root_hash") val rootHash: String,
    val timestamp: Long,
    val signature: String,
    @SerialName("public_key") val publicKey: String,
)
