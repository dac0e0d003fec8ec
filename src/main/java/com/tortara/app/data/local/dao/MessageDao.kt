package com.tortara.app.data.local.dao

import androidx.room.Dao
import com.tortara.app.data.local.entity.MessageEntity
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for messages
 */
@Dao
interface MessageDao {

    suspend fun insertMessage(message: MessageEntity)

    suspend fun insertMessages(messages: List<MessageEntity>)

    fun getMessagesByChatId(chatId: String): Flow<List<MessageEntity>>

    suspend fun getMessagesByChatIdWithLimit(chatId: String, limit: Int): List<MessageEntity>

    fun observeRecentByChatId(chatId: String, limit: Int): Flow<List<MessageEntity>>

    suspend fun getMessageById(messageId: String): MessageEntity?

    suspend fun getMessageByTempId(tempId: String): MessageEntity?

    suspend fun getMessageByFileId(fileId: String): MessageEntity?

    /**
     * The timestamp is a Long and the limit an Int, so passing them in the wrong order does not
     * compile.
     */
    suspend fun getMessagesBefore(chatId: String, beforeTimestamp: Long, limit: Int): List<MessageEntity>

    suspend fun updateMessage(message: MessageEntity)

    suspend fun updateMessageStatus(messageId: String, status: String)

    /**
     * Both arguments are Strings, so passing realId before tempId still compiles; keep the
     * declared order.
     */
    suspend fun confirmMessage(tempId: String, realId: String)

    suspend fun updateMessageContent(messageId: String, newContent: String, isEdited: Boolean)

    suspend fun updateMessagePinned(messageId: String, isPinned: Boolean)

    suspend fun deleteMessage(messageId: String)

    suspend fun deleteMessagesByChatId(chatId: String)

    suspend fun deleteAllMessages()

    fun getPendingMessageCount(chatId: String): Flow<Int>

    suspend fun findIdsByChatSenderContent(chatId: String, senderId: String, content: String): List<String>

    /**
     * fromTimestamp and toTimestamp are both Longs, so swapping them compiles; keep the start first.
     */
    suspend fun countSimilar(chatId: String, senderId: String, content: String, fromTimestamp: Long, toTimestamp: Long): Int
}
