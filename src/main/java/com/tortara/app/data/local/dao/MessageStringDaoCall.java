package com.tortara.app.data.local.dao;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

// Connection callback capturing one string and the message DAO implementation.
public final class MessageStringDaoCall implements Function1 {
    public final int which;
    public final String value;
    public final MessageDao_Impl dao;

    public MessageStringDaoCall(String value, MessageDao_Impl dao, int which) {
        this.which = which;
        this.value = value;
        this.dao = dao;
    }

    @Override
    public final Object invoke(Object o) {
        int which = this.which;
        SQLiteConnection connection = (SQLiteConnection) o;
        // 0 through 2 are matched explicitly, and 3 together with any other value, negatives
        // included, falls to the file-id read.
        switch (which) {
            case 0:
                return MessageDao_Impl.messagesByChatIdLambda(value, dao, connection);
            case 1:
                return MessageDao_Impl.messageByIdLambda(value, dao, connection);
            case 2:
                return MessageDao_Impl.messageByTempIdLambda(value, dao, connection);
            default:
                return MessageDao_Impl.messageByFileIdLambda(value, dao, connection);
        }
    }
}
