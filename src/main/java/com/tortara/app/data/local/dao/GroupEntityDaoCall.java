package com.tortara.app.data.local.dao;

import androidx.sqlite.SQLiteConnection;

import com.tortara.app.data.local.entity.GroupEntity;

import kotlin.jvm.functions.Function1;

// Connection callback that writes a group entity through the group DAO implementation.
public final class GroupEntityDaoCall implements Function1 {
    public final int which;
    public final GroupDao_Impl dao;
    public final GroupEntity group;

    public GroupEntityDaoCall(GroupDao_Impl dao, GroupEntity group, int which) {
        this.which = which;
        this.dao = dao;
        this.group = group;
    }

    @Override
    public final Object invoke(Object o) {
        int which = this.which;
        // The argument must be a SQLiteConnection, or the cast throws before the DAO is touched.
        SQLiteConnection connection = (SQLiteConnection) o;
        // 0 runs the upsert, and every other value runs the update, which also needs the group row
        // to exist already.
        switch (which) {
            case 0:
                return GroupDao_Impl.upsertGroupLambda(dao, group, connection);
            default:
                return GroupDao_Impl.updateGroupLambda(dao, group, connection);
        }
    }
}
