package com.tortara.app.data.local.dao;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

// Connection callback that only needs the contact DAO implementation.
public final class ContactDaoCall implements Function1 {
    public final int which;
    public final ContactDao_Impl dao;

    public ContactDaoCall(ContactDao_Impl dao, int which) {
        this.which = which;
        this.dao = dao;
    }

    @Override
    public final Object invoke(Object o) {
        // 0 and 1 pick the two all-contacts reads, and every other value reaches the favorites
        // read, so a selector of 3 or -1 quietly returns favorites rather than failing.
        switch (which) {
            case 0:
                return ContactDao_Impl.allContactsLambda(dao, (SQLiteConnection) o);
            case 1:
                return ContactDao_Impl.allContactsListLambda(dao, (SQLiteConnection) o);
            default:
                return ContactDao_Impl.favoriteContactsLambda(dao, (SQLiteConnection) o);
        }
    }
}
