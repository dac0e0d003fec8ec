package com.tortara.app.domain.repository

import com.tortara.app.domain.model.Chat
import kotlinx.coroutines.flow.Flow

/**
 * Suspending methods report failure through Result. getChats and getTotalUnreadCount return a
 * Flow instead.
 */
interface ChatRepository {
    suspend fun clearUnreadCount(chatId: String)

    suspend fun deleteChat(chatId: String): Result<Unit>

    suspend fun fetchChats(): Result<List<Chat>>

    suspend fun getChatById(chatId: String): Result<Chat>

    fun getChats(): Flow<List<Chat>>

    suspend fun getOrCreateChat(otherUserId: String): Result<Chat>

    fun getTotalUnreadCount(): Flow<Int>

    suspend fun togglePinChat(chatId: String): Result<Unit>
}
