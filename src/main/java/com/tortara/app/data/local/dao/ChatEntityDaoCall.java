package com.tortara.app.data.local.dao;

import androidx.sqlite.SQLiteConnection;

import com.tortara.app.data.local.entity.ChatEntity;

import kotlin.jvm.functions.Function1;

// Connection callback that writes a chat entity through the chat DAO implementation.
public final class ChatEntityDaoCall implements Function1 {
    public final int which;
    public final ChatDao_Impl dao;
    public final ChatEntity chat;

    public ChatEntityDaoCall(ChatDao_Impl dao, ChatEntity chat, int which) {
        this.which = which;
        this.dao = dao;
        this.chat = chat;
    }

    @Override
    public final Object invoke(Object o) {
        int which = this.which;
        // The argument must be a SQLiteConnection, or this cast throws ClassCastException before
        // any statement runs.
        SQLiteConnection connection = (SQLiteConnection) o;
        // Only 0 inserts, and any other value updates, so a caller that means to insert must pass
        // exactly 0.
        switch (which) {
            case 0:
                return ChatDao_Impl.insertChatLambda(dao, chat, connection);
            default:
                return ChatDao_Impl.updateChatLambda(dao, chat, connection);
        }
    }
}
