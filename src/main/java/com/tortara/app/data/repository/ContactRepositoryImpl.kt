/*
 * Backs the contact repository with a contact DAO, a user DAO, a secure key store and a
 * deleted-contacts store. Reads turn contact rows into Contact objects and attach any matching
 * user record. Writes are wrapped in try/catch and return Result, so exceptions reach callers as
 * failures rather than throws. Adding and renaming a contact write the display name both to the
 * contact row and to the secure store. Removing a contact records its id in the deleted-contacts
 * store before the row is dropped.
 */
package com.tortara.app.data.repository

import com.tortara.app.crypto.SecureKeyStoreCommon
import com.tortara.app.data.DeletedContactsStoreCommon
import com.tortara.app.data.local.dao.ContactDao
import com.tortara.app.data.local.dao.UserDao
import com.tortara.app.data.local.entity.ContactEntity
import com.tortara.app.domain.model.Contact
import com.tortara.app.domain.model.User
import com.tortara.app.domain.repository.ContactRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.datetime.Clock

class ContactRepositoryImpl(
    private val contactDao: ContactDao,
    private val userDao: UserDao,
    private val secureKeyStorage: SecureKeyStoreCommon,
    private val deletedContacts: DeletedContactsStoreCommon
) : ContactRepository {

    /**
     * Every emission of the DAO flow is mapped again, so each change to the contact table triggers
     * a fresh batch lookup of users.
     */
    override fun getContacts(): Flow<List<Contact>> {
        return contactDao.getAllContacts().map { contacts ->
            contacts.toDomainWithUsers()
        }
    }

    override suspend fun getContactById(userId: String): Contact? {
        // A missing contact row gives null even when a user row exists, while an existing contact
        // with no user row still maps, with user left null.
        val contactEntity = contactDao.getContactById(userId) ?: return null
        val user = userDao.getUserById(userId)?.toDomain()
        return contactEntity.toDomain(user)
    }

    override suspend fun addContact(userId: String, displayName: String): Result<Contact> {
        return try {
            // Clears any earlier deletion mark first, so a contact re-added after removal is no
            // longer recorded as deleted.
            deletedContacts.unmarkDeleted(userId)
            val contactEntity = ContactEntity(
                userId = userId,
                displayName = displayName,
                addedAt = Clock.System.now()
            )
            contactDao.insertContact(contactEntity)
            // Keeps the secure store's copy of the name in step with the row; updateDisplayName
            // writes both places in the same order.
            secureKeyStorage.saveUserDisplayName(userId, displayName)
            val user = userDao.getUserById(userId)?.toDomain()
            // Built from the entity just inserted rather than read back from the DAO.
            Result.success(contactEntity.toDomain(user))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun addContactFromUser(user: User, displayName: String): Result<Contact> {
        // Only the user's id is used; the attached user is looked up again from userDao.
        return addContact(user.id, displayName)
    }

    override suspend fun removeContact(userId: String): Result<Unit> {
        return try {
            // The mark is written before the row is deleted; the secure store's display name is
            // left in place.
            deletedContacts.markDeleted(userId)
            contactDao.deleteContact(userId)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun updateDisplayName(userId: String, displayName: String): Result<Unit> {
        return try {
            contactDao.updateDisplayName(userId, displayName)
            secureKeyStorage.saveUserDisplayName(userId, displayName)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun blockContact(userId: String): Result<Unit> {
        return try {
            contactDao.blockContact(userId)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun unblockContact(userId: String): Result<Unit> {
        return try {
            contactDao.unblockContact(userId)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unlike the Result-returning methods, DAO exceptions propagate to the caller here and in
     * isContact.
     */
    override suspend fun isBlocked(userId: String): Boolean {
        return contactDao.isBlocked(userId)
    }

    override suspend fun toggleFavorite(userId: String): Result<Unit> {
        return try {
            contactDao.toggleFavorite(userId)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun isContact(userId: String): Boolean {
        return contactDao.isContact(userId)
    }

    override fun getContactsCount(): Flow<Int> {
        return contactDao.getContactsCount()
    }

    override fun getFavoriteContacts(): Flow<List<Contact>> {
        return contactDao.getFavoriteContacts().map { contacts ->
            contacts.toDomainWithUsers()
        }
    }

    override suspend fun searchContacts(query: String): List<Contact> {
        return contactDao.searchContacts(query).toDomainWithUsers()
    }

    /**
     * User defaults to null, so a contact whose user record is absent still maps.
     */
    private fun ContactEntity.toDomain(user: User? = null): Contact {
        return Contact(
            userId = userId,
            displayName = displayName,
            addedAt = addedAt,
            isFavorite = isFavorite,
            isBlocked = isBlocked,
            note = note,
            user = user
        )
    }

    // Loads the matching users in one query and attaches them to the contacts.
    private suspend fun List<ContactEntity>.toDomainWithUsers(): List<Contact> {
        // Returns early so an empty list never issues a user query with no ids.
        if (isEmpty()) return emptyList()
        // For contacts with ids a and b where only a has a user row, a gets its user and b gets
        // null; associateBy keeps the last user for any repeated id.
        val usersById = userDao.getUsersByIds(map { it.userId })
            .associateBy { it.id }
        return map { contact ->
            contact.toDomain(user = usersById[contact.userId]?.toDomain())
        }
    }
}
