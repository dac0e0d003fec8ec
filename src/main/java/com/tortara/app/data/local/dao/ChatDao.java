package com.tortara.app.data.local.dao;

import com.tortara.app.data.local.entity.ChatEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Data Access Object for chats
 */
public interface ChatDao {
    
    /**
     * Each method taking a Continuation is a suspend function: it either returns its result
     * directly or returns the coroutine suspended marker and resumes the continuation later.
     */
    Object insertChat(ChatEntity chat, Continuation<? super Unit> $completion);

    Object insertChats(List<ChatEntity> chats, Continuation<? super Unit> $completion);

    /**
     * Flow results here are raw types, so the element type is not checked at compile time and
     * collectors must know what they receive.
     */
    Flow getAllChats();

    Object getAllChatsList(Continuation<? super List<ChatEntity>> $completion);

    Object getChatById(String chatId, Continuation<? super ChatEntity> $completion);
    
    Flow getChatByIdFlow(String chatId);
    
    Object getChatByParticipants(String userId, String contactId, Continuation<? super ChatEntity> $completion);
    
    Object updateChat(ChatEntity chat, Continuation<? super Unit> $completion);
    
    Object updateLastMessage(String chatId, String messageId, long timestamp, String senderId, String content, boolean unread, Continuation<? super Unit> $completion);
    
    Object incrementUnreadCount(String chatId, Continuation<? super Unit> $completion);
    
    Object clearUnreadCount(String chatId, Continuation<? super Unit> $completion);
    
    Object setChatPinned(String chatId, boolean pinned, Continuation<? super Unit> $completion);
    
    Object isChatPinned(String chatId, Continuation<? super Boolean> $completion);
    
    Object deleteChat(String chatId, Continuation<? super Unit> $completion);
    
    Object deleteChatByParticipants(String userId, String contactId, Continuation<? super Unit> $completion);
    
    Object deleteAllChats(Continuation<? super Unit> $completion);
    
    Flow getTotalUnreadCount();
}
