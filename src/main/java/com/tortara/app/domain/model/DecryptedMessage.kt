package com.tortara.app.domain.model

import kotlinx.datetime.Instant

/** A message as shown in a chat, its content already decrypted. */
data class DecryptedMessage(
    val id: String,
    val chatId: String,
    val senderId: String,
    val content: String,
    val type: MessageType = MessageType.TEXT,
    val status: MessageStatus = MessageStatus.SENT,
    val timestamp: Instant,
    val isRead: Boolean = false,
    val isPinned: Boolean = false,
    val isEdited: Boolean = false,
    val fileId: String? = null,
    val fileName: String? = null,
    val fileSize: Long? = null,
    val mimeType: String? = null,
    val replyToMessageId: String? = null,
    val replyToSenderName: String? = null,
    val replyToContent: String? = null,
    val senderDisplayName: String? = null,
    val disappearingSeconds: Int? = null,
) {
    val timestampEpochMs: Long get() = timestamp.toEpochMilliseconds()
}
