/*
 * Declares the contact store's operations. The three Flow-returning reads (all contacts,
 * favourites and the count) keep emitting as the data changes, while the suspend methods run once
 * and return. Contacts are addressed by an id string, and the favourite and blocked flags are
 * changed in place by that id.
 */
package com.tortara.app.data.local.dao

import androidx.room.Dao
import com.tortara.app.data.local.entity.ContactEntity
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for contacts
 */
@Dao
interface ContactDao {

    fun getAllContacts(): Flow<List<ContactEntity>>

    suspend fun getAllContactsList(): List<ContactEntity>

    suspend fun insertContact(contact: ContactEntity)

    suspend fun insertContacts(contacts: List<ContactEntity>)

    suspend fun getContactById(contactId: String): ContactEntity?

    suspend fun searchContacts(query: String): List<ContactEntity>

    suspend fun getContactsByIds(contactIds: List<String>): List<ContactEntity>

    fun getFavoriteContacts(): Flow<List<ContactEntity>>

    suspend fun getAllContactIds(): List<String>

    suspend fun updateContact(contact: ContactEntity)

    /**
     * Flips the flag instead of setting it, so calling it twice restores the original value.
     */
    suspend fun toggleFavorite(contactId: String)

    suspend fun updateDisplayName(contactId: String, displayName: String)

    suspend fun deleteContact(contactId: String)

    suspend fun deleteAllContacts()

    suspend fun isContact(contactId: String): Boolean

    // Block management
    suspend fun blockContact(contactId: String)

    suspend fun unblockContact(contactId: String)

    suspend fun isBlocked(contactId: String): Boolean

    /**
     * The count comes back as a Flow, unlike the suspending lookups, so callers collect it
     * rather than await it.
     */
    fun getContactsCount(): Flow<Int>
}
