package com.tortara.app.data.repository

import com.tortara.app.crypto.SecureKeyStoreCommon
import com.tortara.app.data.DeletedContactsStoreCommon
import com.tortara.app.data.local.dao.ChatDao
import com.tortara.app.data.local.dao.ContactDao
import com.tortara.app.data.local.dao.UserDao
import com.tortara.app.data.local.entity.ChatEntity
import com.tortara.app.data.local.entity.ContactEntity
import com.tortara.app.data.local.entity.UserEntity
import com.tortara.app.domain.model.Chat
import com.tortara.app.domain.model.ChatType
import com.tortara.app.domain.model.User
import com.tortara.app.domain.repository.ChatRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.datetime.Clock

class ChatRepositoryImpl(
    private val chatDao: ChatDao,
    private val contactDao: ContactDao,
    private val userDao: UserDao,
    private val secureKeyStorage: SecureKeyStoreCommon,
    private val deletedContacts: DeletedContactsStoreCommon
) : ChatRepository {

    /**
     * If otherUser.nickname starts with "anon_", replace with locally saved display name.
     */
    private suspend fun enrichChatWithDisplayName(chat: Chat): Chat {
        // One-to-one path reuses the batch helper, which also resolves a missing
        // otherUser (contact/known-user rows) — not just the display-name override.
        return enrichChatsWithDisplayNames(listOf(chat)).first()
    }

    /**
     * Batch enrichment for the chat list. Group chats are skipped, and users and contacts
     * for all peers are loaded with one batched lookup each instead of per-chat queries.
     */
    private suspend fun enrichChatsWithDisplayNames(chats: List<Chat>): List<Chat> {
        if (chats.isEmpty()) return chats
        // selfId may be null, in which case peerIdOf cannot exclude self when reading
        // participants.
        val selfId = secureKeyStorage.getUserId()
        // All distinct otherUser ids that still need a lookup — one batched IN query
        // resolves both the full user profile and the contact-alias fallback.
        val peerIds = chats
            .filterNot { it.type == ChatType.GROUP || it.otherUser != null }
            .mapNotNull { peerIdOf(it, selfId) }
            .distinct()
        // Best-effort: if a lookup throws, degrade to an empty map so a lookup failure
        // never fails the whole chat list.
        val usersById = if (peerIds.isEmpty()) emptyMap()
            else runCatching { userDao.getUsersByIds(peerIds).associateBy { it.id } }.getOrDefault(emptyMap())
        val contactsById = if (peerIds.isEmpty()) emptyMap()
            else runCatching { contactDao.getContactsByIds(peerIds).associateBy { it.userId } }.getOrDefault(emptyMap())
        return chats.map { enrichChatWithDisplayName(it, selfId, usersById, contactsById) }
    }

    /** Enrichment using pre-batched user/contact maps (no per-chat database queries). */
    private fun enrichChatWithDisplayName(
        chat: Chat,
        selfId: String?,
        usersById: Map<String, UserEntity>,
        contactsById: Map<String, ContactEntity>
    ): Chat {
        // Groups have no single peer / contact alias — skip both fallbacks.
        if (chat.type == ChatType.GROUP) return chat
        // Fallback 1: no otherUser yet — use the batched user row, else build one from the
        // contact alias, the saved display name or a short form of the peer id.
        val withUser = if (chat.otherUser == null) {
            // If no peer can be resolved, the chat is returned unchanged and fallback 2 is skipped
            // too.
            val peerId = peerIdOf(chat, selfId) ?: return chat
            // A stored user row takes precedence over the contact alias and the saved display
            // name.
            val cached = usersById[peerId]?.toDomain()
            if (cached != null) chat.copy(otherUser = cached)
            else {
                val contact = contactsById[peerId]?.displayName
                val fallbackNick = when {
                    !contact.isNullOrBlank() -> contact
                    else -> secureKeyStorage.getUserDisplayName(peerId)
                        ?: "@${peerId.take(8)}"
                }
                chat.copy(otherUser = User(peerId, fallbackNick, null, null, null, null, null, null, "", ""))
            }
        } else chat
        // Fallback 2: an otherUser whose nickname is missing, blank or an anon_ placeholder
        // takes the locally saved display name.
        val other = withUser.otherUser ?: return withUser
        // A real, non-placeholder nickname is kept even when a saved display name exists.
        if (!other.nickname.isNullOrBlank() && !other.nickname.startsWith("anon_")) return withUser
        val saved = secureKeyStorage.getUserDisplayName(other.id)
        // A null or empty saved name leaves the existing nickname untouched.
        if (saved.isNullOrEmpty()) return withUser
        return withUser.copy(otherUser = other.copy(nickname = saved, displayName = saved))
    }

    /** The other party in a one-to-one chat: otherUser.id, else the non-self side of the
     *  participant pair, else (last resort) parse the peer out of the synthesized id "A:B". */
    private fun peerIdOf(chat: Chat, selfId: String?): String? {
        chat.otherUser?.id?.takeIf { it.isNotBlank() }?.let { return it }
        chat.participant1?.takeIf { it.isNotBlank() && it != selfId }?.let { return it }
        chat.participant2?.takeIf { it.isNotBlank() && it != selfId }?.let { return it }
        // Fallback: extract the OTHER id from the synthesized "A:B" id.
        if (":" in chat.id) {
            // The first non-blank part that isn't selfId wins. For "alice:bob" with self "bob"
            // this gives "alice". If selfId is null, it is always the first part.
            return chat.id.split(":").firstOrNull { it != selfId && it.isNotBlank() }
        }
        return null
    }

    /**
     * Enrichment, including both batched lookups, reruns on every emission of the chat table.
     */
    override fun getChats(): Flow<List<Chat>> =
        chatDao.getAllChats().map { chats -> enrichChatsWithDisplayNames(chats.map { it.toDomain() }) }

    override suspend fun fetchChats(): Result<List<Chat>> = try {
        Result.success(enrichChatsWithDisplayNames(chatDao.getAllChatsList().map { it.toDomain() }))
    } catch (e: Exception) {
        Result.failure(e)
    }

    override suspend fun getChatById(chatId: String): Result<Chat> = try {
        val chat = chatDao.getChatById(chatId)
        if (chat != null) {
            // This is returned without display-name enrichment, unlike getChats, fetchChats and
            // getOrCreateChat.
            Result.success(chat.toDomain())
        } else {
            Result.failure(Exception("Chat not found"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    override suspend fun getOrCreateChat(otherUserId: String): Result<Chat> = try {
        val selfId = secureKeyStorage.getUserId() ?: return Result.failure(Exception("Not authenticated"))
        
        var existingChat = chatDao.getChatByParticipants(selfId, otherUserId)
        if (existingChat == null) {
            val now = Clock.System.now()
            // Deterministic id: both sides compute the same id for a 1-1 chat; sorting makes it
            // order-independent.
            val sharedId = listOf(selfId, otherUserId).sorted().joinToString(":")
            val newChat = ChatEntity(
                id = sharedId,
                type = "PRIVATE",
                participant1 = selfId,
                participant2 = otherUserId,
                createdAt = now,
                updatedAt = now
            )
            chatDao.insertChat(newChat)
            existingChat = newChat
        }
        Result.success(enrichChatWithDisplayName(existingChat.toDomain()))
    } catch (e: Exception) {
        Result.failure(e)
    }

    override suspend fun clearUnreadCount(chatId: String) {
        chatDao.clearUnreadCount(chatId)
    }

    override fun getTotalUnreadCount(): Flow<Int> {
        // The summed count is null when there are no rows, and that is reported as 0.
        return chatDao.getTotalUnreadCount().map { it ?: 0 }
    }

    override suspend fun deleteChat(chatId: String): Result<Unit> = try {
        val selfId = secureKeyStorage.getUserId() ?: ""
        var otherUserId: String? = null
        runCatching { chatDao.getChatById(chatId) }.getOrNull()?.let { chat ->
            otherUserId = chat.otherUserId
                ?: if (!chat.participant1.isNullOrBlank() && chat.participant1 != selfId) chat.participant1 else chat.participant2
        }
        // A blank peer id becomes null, so a blank id is never marked deleted and never used to
        // delete contacts.
        if (otherUserId.isNullOrBlank()) otherUserId = null
        // The peer is marked deleted before any row is removed, and the row deletions below
        // swallow their own failures. The call still reports success if they fail, as long as the
        // peer was marked.
        otherUserId?.let { deletedContacts.markDeleted(it) }
        runCatching { chatDao.deleteChat(chatId) }
        // Also remove any other chat rows and the contact for this peer.
        otherUserId?.let {
            runCatching { chatDao.deleteChatByParticipants(selfId, it) }
            runCatching { contactDao.deleteContact(it) }
        }
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    override suspend fun togglePinChat(chatId: String): Result<Unit> = try {
        // A missing pinned flag counts as unpinned, so the first toggle pins the chat.
        val currentPinned = chatDao.isChatPinned(chatId) ?: false
        chatDao.setChatPinned(chatId, !currentPinned)
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
