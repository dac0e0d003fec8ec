package com.tortara.app.data.remote.dto

import com.tortara.app.domain.model.Chat
import com.tortara.app.domain.model.ChatType
import com.tortara.app.domain.model.MessageType
import com.tortara.app.domain.model.User
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class ChatDto(
    val id: String,
    val type: String? = "PRIVATE",
    val name: String? = null,
    val avatar: String? = null,
    val ownerId: String? = null,
    val participant1: String? = null,
    val participant2: String? = null,
    val memberIds: List<String>? = emptyList(),
    val lastMessage: String? = null,
    val lastMessageAt: String? = null,
    val lastMessageType: String? = null,
    val lastMessageSenderId: String? = null,
    val lastMessageIsRead: Boolean? = true,
    val otherUser: UserDto? = null,
    val unreadCount: Int = 0,
    val isPinned: Boolean = false,
    val isMuted: Boolean = false,
    val isArchived: Boolean = false,
    val createdAt: String? = null
) {
    fun toDomain(): Chat {
        // Maps the nested user once, or yields null when the server sent none.
        val user: User? = otherUser?.toDomain()
        // A null lastMessageIsRead counts as read, and a null memberIds becomes an empty list.
        return Chat(
            id = id,
            type = try {
                // valueOf matches exact constant names, so a null type becomes PRIVATE, and any
                // unknown or differently cased name also falls back to PRIVATE through the catch.
                ChatType.valueOf(type ?: "PRIVATE")
            } catch (e: Throwable) {
                ChatType.PRIVATE
            },
            name = name,
            avatar = avatar,
            ownerId = ownerId,
            participant1 = participant1,
            participant2 = participant2,
            lastMessage = lastMessage,
            lastMessageAt = lastMessageAt?.let {
                try {
                    // Expects an ISO-8601 instant string; any other format leaves lastMessageAt
                    // null.
                    Instant.parse(it)
                } catch (e: Throwable) {
                    null
                }
            },
            lastMessageType = lastMessageType?.let {
                try {
                    // The name is uppercased first, so a lowercase name matches the constant with
                    // the same letters; an unknown name yields null rather than a default type.
                    MessageType.valueOf(it.uppercase())
                } catch (e: Throwable) {
                    null
                }
            },
            lastMessageSenderId = lastMessageSenderId,
            lastMessageIsRead = lastMessageIsRead ?: true,
            otherUser = user,
            unreadCount = unreadCount,
            isPinned = isPinned,
            isMuted = isMuted,
            isArchived = isArchived,
            // Unparseable or missing timestamps fall back to the current time
            createdAt = createdAt?.let {
                try {
                    Instant.parse(it)
                } catch (e: Throwable) {
                    null
                }
            } ?: Clock.System.now(),
            memberIds = memberIds ?: emptyList()
        )
    }
}
