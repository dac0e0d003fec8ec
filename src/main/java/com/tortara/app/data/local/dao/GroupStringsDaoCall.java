package com.tortara.app.data.local.dao;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

// Connection callback capturing three strings for the group and message DAO statements.
public final class GroupStringsDaoCall implements Function1 {
    public final int which;
    public final String first;
    public final String second;
    public final String third;

    public GroupStringsDaoCall(String first, String second, String third, int which) {
        this.which = which;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object o) {
        int which = this.which;
        SQLiteConnection connection = (SQLiteConnection) o;
        // 0 picks the group role statement, and any other value runs the message lookup by chat,
        // sender and content; both receive first, second and third in the same order.
        switch (which) {
            case 0:
                return GroupDao_Impl.setMemberRoleLambda(first, second, third, connection);
            default:
                return MessageDao_Impl.findIdsByChatSenderContentLambda(first, second, third, connection);
        }
    }
}
