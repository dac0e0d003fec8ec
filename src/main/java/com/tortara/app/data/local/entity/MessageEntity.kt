package com.tortara.app.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.datetime.Instant

/**
 * A stored message. status is one of PENDING, SENT, DELIVERED, READ, FAILED; a message sent but
 * not yet confirmed keeps its local id in tempId. Deleting its chat deletes it.
 */
@Entity(
    tableName = "messages",
    foreignKeys = [ForeignKey(
        entity = ChatEntity::class,
        parentColumns = ["id"],
        childColumns = ["chatId"],
        onDelete = ForeignKey.CASCADE,
    )],
    indices = [Index("chatId"), Index("senderId"), Index("timestamp")]
)
data class MessageEntity(
    @PrimaryKey val id: String,
    val tempId: String? = null,
    val chatId: String,
    val senderId: String,
    val content: String,
    val type: String,
    val status: String,
    val fileId: String? = null,
    val fileName: String? = null,
    val fileSize: Long? = null,
    val mimeType: String? = null,
    val timestamp: Instant,
    val replyToMessageId: String? = null,
    val replyToSenderName: String? = null,
    val replyToContent: String? = null,
    val isEdited: Boolean = false,
    val isPinned: Boolean = false,
    val forwardedFromId: String? = null,
    val frankKey: String? = null,
    val frankCommit: String? = null,
    val frankSig: String? = null,
    val frankSenderPub: String? = null,
    val frankJudgeId: String? = null,
)
