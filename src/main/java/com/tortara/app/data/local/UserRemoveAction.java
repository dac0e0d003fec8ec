/*
 * Deferred DAO creator that holds a database and an index. invoke maps index 0 to createUserDao, 1
 * to createChatDao, 2 to createMessageDao and 3 to createContactDao on TypexDatabase_Impl, and any
 * other index to createGroupDao$lambda$0.
 */
package com.tortara.app.data.local;

import kotlin.jvm.functions.Function0;

public final class UserRemoveAction implements Function0 {
    public final int index;
    public final TypexDatabase_Impl database;

    public UserRemoveAction(TypexDatabase_Impl typexDatabase_Impl, int n) {
        this.index = n;
        this.database = typexDatabase_Impl;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return TypexDatabase_Impl.createUserDao(this.database);
            case 1:
                return TypexDatabase_Impl.createChatDao(this.database);
            case 2:
                return TypexDatabase_Impl.createMessageDao(this.database);
            case 3:
                return TypexDatabase_Impl.createContactDao(this.database);
            // Any index outside 0 to 3, negatives included, lands here, so a bad index returns the
            // createGroupDao$lambda$0 result instead of failing.
            default:
                return TypexDatabase_Impl.createGroupDao$lambda$0(this.database);
        }
    }
}
