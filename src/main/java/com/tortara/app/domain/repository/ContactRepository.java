package com.tortara.app.domain.repository;

import J4.Result;

import N4.Continuation;

import com.tortara.app.domain.model.Contact;
import com.tortara.app.domain.model.User;

import java.util.List;

import m5.Flow;

/**
 * Contact operations. getContacts, getContactsCount and getFavoriteContacts return a Flow without
 * a Continuation. Every other method passes its value through the Continuation it is given, and
 * method names must match callers exactly as written.
 */
public interface ContactRepository {
    Object addContact_0E7RQCE(String str, String str2, Continuation<? super Result> continuation);

    Object addContactFromUser_0E7RQCE(User user, String str, Continuation<? super Result> continuation);

    Object blockContact_gIAlu_s(String str, Continuation<? super Result> continuation);

    Object getContactById(String str, Continuation<? super Contact> continuation);

    Flow getContacts();

    Flow getContactsCount();

    Flow getFavoriteContacts();

    Object isBlocked(String str, Continuation<? super Boolean> continuation);

    Object isContact(String str, Continuation<? super Boolean> continuation);

    Object removeContact_gIAlu_s(String str, Continuation<? super Result> continuation);

    Object searchContacts(String str, Continuation<? super List<Contact>> continuation);

    Object toggleFavorite_gIAlu_s(String str, Continuation<? super Result> continuation);

    Object unblockContact_gIAlu_s(String str, Continuation<? super Result> continuation);

    Object updateDisplayName_0E7RQCE(String str, String str2, Continuation<? super Result> continuation);
}
