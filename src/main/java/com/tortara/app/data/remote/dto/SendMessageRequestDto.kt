/*
 * Serializable request body for sending a message to receiverId; type defaults to "text" and all
 * other fields default to null, so callers set only the ones they need.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SendMessageRequestDto(
    val receiverId: String,
    val type: String = "text",
    val clientMessageId: String? = null,
    val sealedPackage: String? = null,
    val payload: String? = null,
    val encryptedData: String? = null,
    val iv: String? = null,
    val signature: String? = null,
    val senderBackup: String? = null,
    val senderBackupIv: String? = null,
)
