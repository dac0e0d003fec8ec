/*
 * Carries an outgoing message: recipient, content, type, and optional chat and replied-to message
 * ids.
 */
package com.tortara.app.domain.model

data class SendMessageRequest(
    val recipientId: String,
    val content: String,
    val type: MessageType = MessageType.TEXT,
    val chatId: String? = null,
    val replyToId: String? = null,
)
