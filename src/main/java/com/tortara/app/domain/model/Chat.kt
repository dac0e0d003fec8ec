package com.tortara.app.domain.model

import kotlinx.datetime.Instant

/**
 * A chat row. A one-to-one chat's id is its two user ids sorted and joined by ':'; a group chat's
 * id is "grp:" and the group id.
 */
data class Chat(
    val id: String,
    val type: ChatType,
    val name: String? = null,
    val avatar: String? = null,
    val ownerId: String? = null,
    val participant1: String? = null,
    val participant2: String? = null,
    val lastMessage: String? = null,
    val lastMessageAt: Instant? = null,
    val lastMessageType: MessageType? = null,
    val lastMessageSenderId: String? = null,
    val lastMessageIsRead: Boolean = false,
    val otherUser: User? = null,
    val unreadCount: Int = 0,
    val isPinned: Boolean = false,
    val isMuted: Boolean = false,
    val isArchived: Boolean = false,
    val createdAt: Instant,
    val memberIds: List<String> = emptyList(),
)
