package com.tortara.app.data.local.dao;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

// Connection callback capturing two longs and a group key.
public final class GroupLongsDaoCall implements Function1 {
    public final long first;
    public final long second;
    public final String key;

    /**
     * Callers pass the key between the two longs, but setEpochLambda receives it last, so the
     * argument order here differs from the helper's.
     */
    public GroupLongsDaoCall(long first, String key, long second) {
        this.first = first;
        this.second = second;
        this.key = key;
    }

    @Override
    public final Object invoke(Object o) {
        SQLiteConnection connection = (SQLiteConnection) o;
        return GroupDao_Impl.setEpochLambda(first, second, key, connection);
    }
}
