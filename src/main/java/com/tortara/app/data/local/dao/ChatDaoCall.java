/*
 * Runs one of two chat list reads against the SQLite connection given to invoke, using the chat
 * DAO captured at construction; which picks the read and stays fixed for the object's life.
 */
package com.tortara.app.data.local.dao;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

// Connection callback that only needs the chat DAO implementation.
public final class ChatDaoCall implements Function1 {
    public final int which;
    public final ChatDao_Impl dao;

    public ChatDaoCall(ChatDao_Impl dao, int which) {
        this.which = which;
        this.dao = dao;
    }

    @Override
    public final Object invoke(Object o) {
        // 0 selects allChatsLambda, and every other value, negatives included, falls to
        // allChatsListLambda, so a wrong selector gives a result instead of an error.
        switch (which) {
            case 0:
                return ChatDao_Impl.allChatsLambda(dao, (SQLiteConnection) o);
            default:
                return ChatDao_Impl.allChatsListLambda(dao, (SQLiteConnection) o);
        }
    }
}
