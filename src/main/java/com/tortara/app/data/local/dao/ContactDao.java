package com.tortara.app.data.local.dao;

import com.tortara.app.data.local.entity.ContactEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Data Access Object for contacts
 */
public interface ContactDao {
    
    /**
     * This Flow is a raw type; the compiler does not check its element type, so collectors must
     * know what they receive.
     */
    Flow getAllContacts();
    
    /**
     * Methods taking a Continuation suspend; the returned Object is either the result or the
     * coroutine suspended marker.
     */
    Object getAllContactsList(Continuation<? super List<ContactEntity>> $completion);

    Object insertContact(ContactEntity contact, Continuation<? super Unit> $completion);

    Object insertContacts(List<ContactEntity> contacts, Continuation<? super Unit> $completion);

    Object getContactById(String contactId, Continuation<? super ContactEntity> $completion);

    Object searchContacts(String query, Continuation<? super List<ContactEntity>> $completion);
    
    Object getContactsByIds(List<String> contactIds, Continuation<? super List<ContactEntity>> $completion);

    Flow getFavoriteContacts();

    Object getAllContactIds(Continuation<? super List<String>> $completion);

    Object updateContact(ContactEntity contact, Continuation<? super Unit> $completion);
    
    Object toggleFavorite(String contactId, Continuation<? super Unit> $completion);

    Object updateDisplayName(String contactId, String displayName, Continuation<? super Unit> $completion);

    Object deleteContact(String contactId, Continuation<? super Unit> $completion);

    Object deleteAllContacts(Continuation<? super Unit> $completion);

    Object isContact(String contactId, Continuation<? super Boolean> $completion);

    // Block management
    Object blockContact(String contactId, Continuation<? super Unit> $completion);

    Object unblockContact(String contactId, Continuation<? super Unit> $completion);

    Object isBlocked(String contactId, Continuation<? super Boolean> $completion);

    /**
     * The count comes back as a raw Flow, unlike the suspending lookups, so callers collect it
     * rather than await it.
     */
    Flow getContactsCount();
}
