package com.tortara.app.data.local.dao;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

// Connection callback that only needs the user DAO implementation.
public final class UserDaoCall implements Function1 {
    public final int which;
    public final UserDao_Impl dao;

    public UserDaoCall(UserDao_Impl dao, int which) {
        this.which = which;
        this.dao = dao;
    }

    @Override
    public final Object invoke(Object o) {
        // 0 runs allUsersLambda, and every other value, including negatives, runs
        // allUsersListLambda.
        switch (which) {
            case 0:
                return UserDao_Impl.allUsersLambda(dao, (SQLiteConnection) o);
            default:
                return UserDao_Impl.allUsersListLambda(dao, (SQLiteConnection) o);
        }
    }
}
