/*
 * Declares contact storage keyed by user id: add, remove, block, favourite, rename, search and
 * live lists of contacts.
 */
package com.tortara.app.domain.repository

import com.tortara.app.domain.model.Contact
import com.tortara.app.domain.model.User
import kotlinx.coroutines.flow.Flow

/**
 * Contact operations. getContacts, getContactsCount and getFavoriteContacts return a Flow; the
 * writes report failure through Result.
 */
interface ContactRepository {
    suspend fun addContact(userId: String, displayName: String): Result<Contact>

    /**
     * Takes a whole User rather than just an id.
     */
    suspend fun addContactFromUser(user: User, displayName: String): Result<Contact>

    suspend fun blockContact(userId: String): Result<Unit>

    /**
     * Null means no contact is stored for that id; there is no Result here.
     */
    suspend fun getContactById(userId: String): Contact?

    fun getContacts(): Flow<List<Contact>>

    fun getContactsCount(): Flow<Int>

    fun getFavoriteContacts(): Flow<List<Contact>>

    /**
     * Returns a plain answer, with no failure channel.
     */
    suspend fun isBlocked(userId: String): Boolean

    suspend fun isContact(userId: String): Boolean

    suspend fun removeContact(userId: String): Result<Unit>

    suspend fun searchContacts(query: String): List<Contact>

    suspend fun toggleFavorite(userId: String): Result<Unit>

    suspend fun unblockContact(userId: String): Result<Unit>

    suspend fun updateDisplayName(userId: String, displayName: String): Result<Unit>
}
