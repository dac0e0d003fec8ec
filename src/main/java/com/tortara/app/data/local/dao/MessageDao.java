package com.tortara.app.data.local.dao;

import com.tortara.app.data.local.entity.MessageEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Data Access Object for messages
 */
public interface MessageDao {
    
    /**
     * Methods taking a Continuation suspend and return either the result or the coroutine
     * suspended marker; the Flow methods return raw Flow types.
     */
    Object insertMessage(MessageEntity message, Continuation<? super Unit> $completion);

    Object insertMessages(List<MessageEntity> messages, Continuation<? super Unit> $completion);

    Flow getMessagesByChatId(String chatId);

    Object getMessagesByChatIdWithLimit(String chatId, int limit, Continuation<? super List<MessageEntity>> $completion);

    Flow observeRecentByChatId(String chatId, int limit);

    Object getMessageById(String messageId, Continuation<? super MessageEntity> $completion);

    Object getMessageByTempId(String tempId, Continuation<? super MessageEntity> $completion);

    Object getMessageByFileId(String fileId, Continuation<? super MessageEntity> $completion);

    /**
     * The timestamp is a long and the limit an int, so passing them in the wrong order does not
     * compile.
     */
    Object getMessagesBefore(String chatId, long beforeTimestamp, int limit, Continuation<? super List<MessageEntity>> $completion);
    
    Object updateMessage(MessageEntity message, Continuation<? super Unit> $completion);
    
    Object updateMessageStatus(String messageId, String status, Continuation<? super Unit> $completion);
    
    /**
     * Both arguments are Strings, so passing messageId before tempId still compiles; keep the
     * declared order.
     */
    Object confirmMessage(String tempId, String messageId, Continuation<? super Unit> $completion);
    
    Object updateMessageContent(String messageId, String newContent, boolean edited, Continuation<? super Unit> $completion);

    Object updateMessagePinned(String messageId, boolean pinned, Continuation<? super Unit> $completion);
    
    Object deleteMessage(String messageId, Continuation<? super Unit> $completion);
    
    Object deleteMessagesByChatId(String chatId, Continuation<? super Unit> $completion);
    
    Object deleteAllMessages(Continuation<? super Unit> $completion);
    
    Flow getPendingMessageCount(String userId);

    Object findIdsByChatSenderContent(String chatId, String senderId, String content, Continuation<? super List<String>> $completion);

    /**
     * start and end are both longs, so swapping them compiles; keep start first.
     */
    Object countSimilar(String chatId, String senderId, String content, long start, long end, Continuation<? super Integer> $completion);
}
