package com.tortara.app.data.local.dao;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

// Connection callback capturing two strings; the selector picks which DAO statement runs.
public final class TwoStringDaoCall implements Function1 {
    public final int which;
    public final String first;
    public final String second;

    public TwoStringDaoCall(String first, String second, int which) {
        this.which = which;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object o) {
        int which = this.which;
        SQLiteConnection connection = (SQLiteConnection) o;
        // Selectors 0 to 5 are listed explicitly, and 6 together with any other value runs the
        // message status update. A selector outside 0 to 6 therefore changes a message status
        // without raising an error.
        switch (which) {
            case 0:
                return ChatDao_Impl.chatByParticipantsLambda(first, second, connection);
            case 1:
                return ContactDao_Impl.updateDisplayNameLambda(first, second, connection);
            case 2:
                return GroupDao_Impl.memberLambda(first, second, connection);
            case 3:
                return GroupDao_Impl.deleteMemberLambda(first, second, connection);
            case 4:
                return GroupDao_Impl.setMyRoleLambda(first, second, connection);
            case 5:
                return MessageDao_Impl.confirmMessageLambda(first, second, connection);
            default:
                return MessageDao_Impl.updateMessageStatusLambda(first, second, connection);
        }
    }
}
