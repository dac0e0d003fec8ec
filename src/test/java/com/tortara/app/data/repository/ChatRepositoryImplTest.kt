/*
 * Drives ChatRepositoryImpl and ContactRepositoryImpl over one encrypted TypexDatabase, with no
 * server involved. Both share the DAOs, a SecureKeyStorage whose own user id is "bob", and one
 * DeletedContactsStore, so what one repository changes the other sees. The tests cover the id of a
 * private chat, deleting a chat forgetting its peer until it is added again, an anonymous peer
 * shown under a locally saved name, and a favourite contact carrying its user row. setUp builds
 * everything fresh before each test and close releases the database.
 */
package com.tortara.app.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.data.DeletedContactsStore
import com.tortara.app.data.local.TypexDatabase
import com.tortara.app.data.local.TypexDatabaseFactory
import com.tortara.app.data.local.entity.UserEntity
import host.keystore.HostAndroidKeyStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// TypexApplication is not in the build yet; see TypexDatabaseTest for the instrumented package.
@Config(application = android.app.Application::class, instrumentedPackages = ["com.tortara.app.data.local"])
class ChatRepositoryImplTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: TypexDatabase
    private lateinit var storage: SecureKeyStorage
    private lateinit var deleted: DeletedContactsStore
    private lateinit var chats: ChatRepositoryImpl
    private lateinit var contacts: ContactRepositoryImpl

    @Before
    fun setUp() {
        HostAndroidKeyStore.install()
        // Each test gets a new encrypted database with a freshly generated passphrase.
        db = TypexDatabaseFactory.createEncrypted(context, TypexDatabaseFactory.generatePassphrase())
        // Saving "bob" as the local user id is what makes a chat with "alice" get the id
        // "alice:bob".
        storage = SecureKeyStorage(context).apply { saveUserId("bob") }
        deleted = DeletedContactsStore(context)
        chats = ChatRepositoryImpl(db.chatDao(), db.contactDao(), db.userDao(), storage, deleted)
        contacts = ContactRepositoryImpl(db.contactDao(), db.userDao(), storage, deleted)
    }

    @After
    fun close() = db.close()

    @Test
    fun privateChatIsMadeOnceUnderTheSortedIdAndDeletingItForgetsThePeer() = runBlocking {
        // The two ids are sorted, so "alice" comes before "bob".
        assertEquals("alice:bob", chats.getOrCreateChat("alice").getOrThrow().id)
        // A second call returns the existing chat instead of creating another, which the count of
        // 1 below confirms.
        assertEquals("alice:bob", chats.getOrCreateChat("alice").getOrThrow().id)
        assertEquals(1, chats.fetchChats().getOrThrow().size)
        // The contact is added so that deleting the chat has a contact to remove.
        contacts.addContact("alice", "Al").getOrThrow()

        chats.deleteChat("alice:bob").getOrThrow()
        // Deleting the chat marks the peer as deleted, removes its contact and leaves no chats.
        assertTrue(deleted.isDeleted("alice"))
        assertNull(contacts.getContactById("alice"))
        assertTrue(chats.fetchChats().getOrThrow().isEmpty())

        contacts.addContact("alice", "Al").getOrThrow()
        // Adding the same peer again clears the deleted mark.
        assertFalse(deleted.isDeleted("alice"))
    }

    @Test
    fun anonymousPeerIsShownUnderTheLocallySavedName() = runBlocking {
        // The user row's nickname "anon_1f" is not what is shown: the display name saved in
        // storage wins.
        db.userDao().insertUser(UserEntity(id = "alice", username = "alice", nickname = "anon_1f", publicKey = "", x25519PublicKey = ""))
        storage.saveUserDisplayName("alice", "Alice B")
        chats.getOrCreateChat("alice").getOrThrow()

        assertEquals("Alice B", chats.getChats().first().single().otherUser?.displayName)
    }

    @Test
    fun favouriteContactCarriesItsUser() = runBlocking {
        db.userDao().insertUser(UserEntity(id = "carol", username = "carol", publicKey = "", x25519PublicKey = ""))
        contacts.addContact("carol", "Carol").getOrThrow()
        // The toggle turns the contact into a favourite, so getFavoriteContacts should list it.
        contacts.toggleFavorite("carol").getOrThrow()

        val favourite = contacts.getFavoriteContacts().first().single()
        assertEquals("carol", favourite.user?.username)
        // addContact also stores the given name as the user's display name.
        assertEquals("Carol", storage.getUserDisplayName("carol"))
    }
}
