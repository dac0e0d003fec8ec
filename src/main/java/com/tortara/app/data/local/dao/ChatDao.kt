package com.tortara.app.data.local.dao

import androidx.room.Dao
import com.tortara.app.data.local.entity.ChatEntity
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for chats
 */
@Dao
interface ChatDao {

    suspend fun insertChat(chat: ChatEntity)

    suspend fun insertChats(chats: List<ChatEntity>)

    /**
     * Pinned chats first, then by the last message, newest first.
     */
    fun getAllChats(): Flow<List<ChatEntity>>

    suspend fun getAllChatsList(): List<ChatEntity>

    suspend fun getChatById(chatId: String): ChatEntity?

    fun getChatByIdFlow(chatId: String): Flow<ChatEntity?>

    /** Matches the pair in either order. */
    suspend fun getChatByParticipants(userId: String, contactId: String): ChatEntity?

    suspend fun updateChat(chat: ChatEntity)

    suspend fun updateLastMessage(chatId: String, messageId: String, timestamp: Long, senderId: String, content: String, unread: Boolean)

    suspend fun incrementUnreadCount(chatId: String)

    suspend fun clearUnreadCount(chatId: String)

    suspend fun setChatPinned(chatId: String, pinned: Boolean)

    suspend fun isChatPinned(chatId: String): Boolean?

    suspend fun deleteChat(chatId: String)

    suspend fun deleteChatByParticipants(userId: String, contactId: String)

    suspend fun deleteAllChats()

    /** Null while there are no chats. */
    fun getTotalUnreadCount(): Flow<Int?>
}
