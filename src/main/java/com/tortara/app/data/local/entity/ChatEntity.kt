package com.tortara.app.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.tortara.app.domain.model.Chat
import com.tortara.app.domain.model.ChatType
import com.tortara.app.domain.model.MessageType
import com.tortara.app.domain.model.User
import kotlinx.datetime.Instant

/**
 * A chat row. type is "PRIVATE" or "GROUP"; the otherUser* columns hold a copy of the peer of a
 * one-to-one chat.
 */
@Entity(
    tableName = "chats",
    indices = [
        Index("isPinned"), Index("isArchived"), Index("lastMessageAt"), Index("updatedAt"),
        Index("participant1", "participant2"), Index("participant2", "participant1"),
    ]
)
data class ChatEntity(
    @PrimaryKey val id: String,
    val type: String,
    val name: String? = null,
    val avatar: String? = null,
    val ownerId: String? = null,
    val participant1: String? = null,
    val participant2: String? = null,
    val lastMessage: String? = null,
    val lastMessageAt: Instant? = null,
    val lastMessageType: String? = null,
    val lastMessageSenderId: String? = null,
    val lastMessageIsRead: Boolean = true,
    val unreadCount: Int = 0,
    val isPinned: Boolean = false,
    val isMuted: Boolean = false,
    val isArchived: Boolean = false,
    val createdAt: Instant,
    val updatedAt: Instant,
    val memberIds: List<String> = emptyList(),
    val otherUserId: String? = null,
    val otherUserUsername: String? = null,
    val otherUserNickname: String? = null,
    val otherUserFirstName: String? = null,
    val otherUserLastName: String? = null,
    val otherUserAvatar: String? = null,
    val otherUserPublicKey: String? = null,
    val otherUserX25519PublicKey: String? = null,
    val otherUserIsOnline: Boolean = false,
) {
    /** Unknown type names read as PRIVATE, unknown message types as null. */
    fun toDomain(): Chat = Chat(
        id = id,
        type = runCatching { ChatType.valueOf(type) }.getOrDefault(ChatType.PRIVATE),
        name = name,
        avatar = avatar,
        ownerId = ownerId,
        participant1 = participant1,
        participant2 = participant2,
        lastMessage = lastMessage,
        lastMessageAt = lastMessageAt,
        lastMessageType = lastMessageType?.let { runCatching { MessageType.valueOf(it.uppercase()) }.getOrNull() },
        lastMessageSenderId = lastMessageSenderId,
        lastMessageIsRead = lastMessageIsRead,
        otherUser = otherUserId?.let {
            User(
                id = it,
                username = otherUserUsername ?: "",
                firstName = otherUserFirstName,
                lastName = otherUserLastName,
                nickname = otherUserNickname,
                avatar = otherUserAvatar,
                publicKey = otherUserPublicKey ?: "",
                x25519PublicKey = otherUserX25519PublicKey ?: "",
                isOnline = otherUserIsOnline,
            )
        },
        unreadCount = unreadCount,
        isPinned = isPinned,
        isMuted = isMuted,
        isArchived = isArchived,
        createdAt = createdAt,
        memberIds = memberIds,
    )
}
