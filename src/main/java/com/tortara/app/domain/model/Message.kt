/*
 * Holds one message row: sender, optional receiver, content, type, status, read and delivered
 * flags and creation time.
 */
package com.tortara.app.domain.model

import kotlinx.datetime.Instant

data class Message(
    val id: String,
    val chatId: String,
    val senderId: String,
    val receiverId: String? = null,
    val content: String,
    val type: MessageType = MessageType.TEXT,
    val status: MessageStatus = MessageStatus.SENT,
    val isRead: Boolean = false,
    val isDelivered: Boolean = false,
    val createdAt: Instant,
)
