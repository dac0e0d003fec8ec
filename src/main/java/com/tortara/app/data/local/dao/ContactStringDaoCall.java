package com.tortara.app.data.local.dao;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

// Connection callback capturing one string and the contact DAO implementation.
public final class ContactStringDaoCall implements Function1 {
    public final int which;
    public final String value;
    public final ContactDao_Impl dao;

    public ContactStringDaoCall(String value, ContactDao_Impl dao, int which) {
        this.which = which;
        this.value = value;
        this.dao = dao;
    }

    @Override
    public final Object invoke(Object o) {
        int which = this.which;
        SQLiteConnection connection = (SQLiteConnection) o;
        // The same captured string is the lookup key when which is 0 and the search argument for
        // any other value, so the constructor has no way to pass both.
        switch (which) {
            case 0:
                return ContactDao_Impl.contactByIdLambda(value, dao, connection);
            default:
                return ContactDao_Impl.searchContactsLambda(value, dao, connection);
        }
    }
}
