package com.tortara.app.data.local.dao;

import androidx.sqlite.SQLiteConnection;

import com.tortara.app.data.local.entity.ContactEntity;

import kotlin.jvm.functions.Function1;

// Connection callback that writes a contact entity through the contact DAO implementation.
public final class ContactEntityDaoCall implements Function1 {
    public final int which;
    public final ContactDao_Impl dao;
    public final ContactEntity contact;

    public ContactEntityDaoCall(ContactDao_Impl dao, ContactEntity contact, int which) {
        this.which = which;
        this.dao = dao;
        this.contact = contact;
    }

    @Override
    public final Object invoke(Object o) {
        int which = this.which;
        // The cast fails with ClassCastException if invoke gets anything other than a
        // SQLiteConnection, and no write happens then.
        SQLiteConnection connection = (SQLiteConnection) o;
        // Only 0 reaches the insert helper, and all other values, including negatives, run the
        // update.
        switch (which) {
            case 0:
                return ContactDao_Impl.insertContactLambda(dao, contact, connection);
            default:
                return ContactDao_Impl.updateContactLambda(dao, contact, connection);
        }
    }
}
