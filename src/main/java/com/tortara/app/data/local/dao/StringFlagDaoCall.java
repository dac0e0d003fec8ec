package com.tortara.app.data.local.dao;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

// Connection callback capturing a key and a boolean flag for the DAO update statements.
public final class StringFlagDaoCall implements Function1 {
    public final int which;
    public final boolean flag;
    public final String key;

    public StringFlagDaoCall(String key, int which, boolean flag) {
        this.which = which;
        this.flag = flag;
        this.key = key;
    }

    @Override
    public final Object invoke(Object o) {
        int which = this.which;
        SQLiteConnection connection = (SQLiteConnection) o;
        // Selector 0 pins a chat, 1 and 2 set group roster and sender-identity visibility, and 3
        // pins a message. Any other value, including negatives, updates a user's online status, so
        // a wrong selector writes user data instead of failing.
        switch (which) {
            case 0:
                {
                    boolean flag = this.flag;
                    // Unlike most callbacks in this package, the connection is the first argument
                    // here, with the key and flag after it.
                    return ChatDao_Impl.setChatPinnedLambda(connection, key, flag);
                }
            case 1:
                {
                    boolean flag = this.flag;
                    return GroupDao_Impl.setRosterVisibleLambda(connection, key, flag);
                }
            case 2:
                {
                    boolean flag = this.flag;
                    return GroupDao_Impl.setShowSenderIdentityLambda(connection, key, flag);
                }
            case 3:
                {
                    boolean flag = this.flag;
                    return MessageDao_Impl.updateMessagePinnedLambda(connection, key, flag);
                }
            default:
                {
                    boolean flag = this.flag;
                    return UserDao_Impl.updateOnlineStatusLambda(connection, key, flag);
                }
        }
    }
}
