package com.tortara.app.data.local.dao;

import androidx.sqlite.SQLiteConnection;

import com.tortara.app.data.local.entity.UserEntity;

import kotlin.jvm.functions.Function1;

// Connection callback that writes a user entity through the user DAO implementation.
public final class UserEntityDaoCall implements Function1 {
    public final int which;
    public final UserDao_Impl dao;
    public final UserEntity user;

    public UserEntityDaoCall(UserDao_Impl dao, UserEntity user, int which) {
        this.which = which;
        this.dao = dao;
        this.user = user;
    }

    @Override
    public final Object invoke(Object o) {
        int which = this.which;
        // The argument must be a SQLiteConnection, or the cast throws ClassCastException before
        // any write.
        SQLiteConnection connection = (SQLiteConnection) o;
        // Only 0 inserts, and any other value runs the update for the captured user.
        switch (which) {
            case 0:
                return UserDao_Impl.insertUserLambda(dao, user, connection);
            default:
                return UserDao_Impl.updateUserLambda(dao, user, connection);
        }
    }
}
