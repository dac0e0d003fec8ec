/*
 * Singleton entry point for creating the database; both methods build a new TypexDatabase_Impl on
 * every call rather than caching one.
 */
package com.tortara.app.data.local;

import androidx.room.RoomDatabase;

public final class TypexDatabaseConstructor {
    public static final TypexDatabaseConstructor INSTANCE = new TypexDatabaseConstructor();

    private TypexDatabaseConstructor() {
    }

    public RoomDatabase initialize() {
        return initializeDatabase();
    }

    public TypexDatabase initializeDatabase() {
        return new TypexDatabase_Impl();
    }
}
