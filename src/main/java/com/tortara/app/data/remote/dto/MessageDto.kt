/*
 * Converts a serialized message record into the domain Message. The caller supplies the readable
 * content, since this conversion reads none of the record's encrypted fields; the type string,
 * read and delivered flags and timestamp are normalized here.
 */
package com.tortara.app.data.remote.dto

import com.tortara.app.domain.model.Message
import com.tortara.app.domain.model.MessageStatus
import com.tortara.app.domain.model.MessageType
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class MessageDto(
    val id: String,
    val chatId: String,
    val senderId: String? = null,
    val receiverId: String,
    val type: String = "text",
    val payload: String? = null,
    val sealedPackage: String? = null,
    val senderBackup: String? = null,
    val encryptedData: String? = null,
    val iv: String? = null,
    val signature: String? = null,
    val sequenceNumber: Int? = null,
    val isRead: Boolean = false,
    val isDelivered: Boolean = false,
    val createdAt: String? = null,
    val fileId: String? = null
) {
    /**
     * The content comes only from the argument. Identity, flags and timestamp come from this
     * record.
     */
    fun toDomain(decryptedContent: String = ""): Message {
        // Matching ignores case, so "text" becomes TEXT. Unknown or malformed type strings fall
        // back to TEXT instead of failing the conversion.
        val messageType = try { MessageType.valueOf(type.uppercase()) } catch (_: Throwable) { MessageType.TEXT }
        // Read takes precedence over delivered, so a record with both flags true maps to READ.
        // With neither flag set, the status is SENT.
        val status = when {
            isRead -> MessageStatus.READ
            isDelivered -> MessageStatus.DELIVERED
            else -> MessageStatus.SENT
        }
        return Message(
            id = id,
            chatId = chatId,
            senderId = senderId ?: "",
            receiverId = receiverId,
            content = decryptedContent,
            type = messageType,
            status = status,
            isRead = isRead,
            isDelivered = isDelivered,
            // Falls back to the current time when the timestamp is missing or unparseable
            createdAt = createdAt?.let { try { Instant.parse(it) } catch (_: Throwable) { null } } ?: Clock.System.now()
        )
    }
}
