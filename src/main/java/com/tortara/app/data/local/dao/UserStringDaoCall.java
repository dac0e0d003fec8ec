package com.tortara.app.data.local.dao;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

// Connection callback capturing one string and the user DAO implementation.
public final class UserStringDaoCall implements Function1 {
    public final int which;
    public final String value;
    public final UserDao_Impl dao;

    public UserStringDaoCall(String value, UserDao_Impl dao, int which) {
        this.which = which;
        this.value = value;
        this.dao = dao;
    }

    @Override
    public final Object invoke(Object o) {
        int which = this.which;
        SQLiteConnection connection = (SQLiteConnection) o;
        // 0 and 1 use the string as the user id for the plain and flow variants, and every other
        // value passes it to the user search instead.
        switch (which) {
            case 0:
                return UserDao_Impl.userByIdLambda(value, dao, connection);
            case 1:
                return UserDao_Impl.userByIdFlowLambda(value, dao, connection);
            default:
                return UserDao_Impl.searchUsersLambda(value, dao, connection);
        }
    }
}
