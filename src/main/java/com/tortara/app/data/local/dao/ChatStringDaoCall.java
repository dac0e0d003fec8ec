package com.tortara.app.data.local.dao;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

// Connection callback capturing one string and the chat DAO implementation.
public final class ChatStringDaoCall implements Function1 {
    public final int which;
    public final String value;
    public final ChatDao_Impl dao;

    /**
     * The string comes before the DAO here and in both helper calls, unlike the entity callbacks,
     * which take the DAO first.
     */
    public ChatStringDaoCall(String value, ChatDao_Impl dao, int which) {
        this.which = which;
        this.value = value;
        this.dao = dao;
    }

    @Override
    public final Object invoke(Object o) {
        int which = this.which;
        SQLiteConnection connection = (SQLiteConnection) o;
        // 0 goes to chatByIdLambda, and any other value goes to chatByIdFlowLambda.
        switch (which) {
            case 0:
                return ChatDao_Impl.chatByIdLambda(value, dao, connection);
            default:
                return ChatDao_Impl.chatByIdFlowLambda(value, dao, connection);
        }
    }
}
