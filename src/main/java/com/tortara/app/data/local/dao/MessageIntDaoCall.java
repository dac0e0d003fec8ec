package com.tortara.app.data.local.dao;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

// Connection callback capturing a chat key and a row limit for the message queries.
public final class MessageIntDaoCall implements Function1 {
    public final int which;
    public final String key;
    /**
     * The limit is forwarded unchanged to both helpers, with no check here, so zero or a negative
     * value reaches the query as given.
     */
    public final int limit;
    public final MessageDao_Impl dao;

    public MessageIntDaoCall(String key, int limit, MessageDao_Impl dao, int which) {
        this.which = which;
        this.key = key;
        this.limit = limit;
        this.dao = dao;
    }

    @Override
    public final Object invoke(Object o) {
        int which = this.which;
        SQLiteConnection connection = (SQLiteConnection) o;
        // 0 runs messagesWithLimitLambda, and every other value runs recentMessagesLambda with the
        // same key and limit.
        switch (which) {
            case 0:
                return MessageDao_Impl.messagesWithLimitLambda(key, limit, dao, connection);
            default:
                return MessageDao_Impl.recentMessagesLambda(key, limit, dao, connection);
        }
    }
}
