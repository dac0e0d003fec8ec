package com.tortara.app.data.local.dao;

import androidx.sqlite.SQLiteConnection;

import com.tortara.app.data.local.entity.MessageEntity;

import kotlin.jvm.functions.Function1;

// Connection callback that writes a message entity through the message DAO implementation.
public final class MessageEntityDaoCall implements Function1 {
    public final int which;
    public final MessageDao_Impl dao;
    public final MessageEntity message;

    public MessageEntityDaoCall(MessageDao_Impl dao, MessageEntity message, int which) {
        this.which = which;
        this.dao = dao;
        this.message = message;
    }

    @Override
    public final Object invoke(Object o) {
        int which = this.which;
        // The argument must be a SQLiteConnection, or this cast throws ClassCastException before
        // any write.
        SQLiteConnection connection = (SQLiteConnection) o;
        // Only 0 inserts, and every other value updates the existing row for the message.
        switch (which) {
            case 0:
                return MessageDao_Impl.insertMessageLambda(dao, message, connection);
            default:
                return MessageDao_Impl.updateMessageLambda(dao, message, connection);
        }
    }
}
