/*
 * Exercises the encrypted database and its DAOs under Robolectric. Each test gets a database
 * opened with a newly generated passphrase in the @Before method and closed in the @After method.
 * The chat and message helpers fill fixed defaults, so each test sets only the fields it checks.
 * Flow queries are read with first() inside runBlocking to take their current value.
 */
package com.tortara.app.data.local

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.tortara.app.data.local.entity.ChatEntity
import com.tortara.app.data.local.entity.ContactEntity
import com.tortara.app.data.local.entity.GroupEntity
import com.tortara.app.data.local.entity.GroupMemberEntity
import com.tortara.app.data.local.entity.MessageEntity
import com.tortara.app.data.local.entity.UserEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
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
// TypexApplication is not in the build yet. Instrumenting the factory lets Robolectric turn its
// System.loadLibrary("sqlcipher") into a no-op; stubs/ stands in for SQLCipher's factory.
@Config(application = android.app.Application::class, instrumentedPackages = ["com.tortara.app.data.local"])
class TypexDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * One passphrase per test instance; the reopen test depends on using this same value again.
     */
    private val passphrase = TypexDatabaseFactory.generatePassphrase()
    private lateinit var db: TypexDatabase

    @Before
    fun open() {
        db = TypexDatabaseFactory.createEncrypted(context, passphrase)
    }

    @After
    fun close() = db.close()

    /**
     * Times are epoch milliseconds, so at(5) is 5 ms after the epoch.
     */
    private fun at(ms: Long) = Instant.fromEpochMilliseconds(ms)

    /**
     * Builds a PRIVATE chat whose memberIds are the two participants, with empty strings for
     * absent ones. createdAt and updatedAt share one time, and lastMessageAt stays null when last
     * is null.
     */
    private fun chat(id: String, p1: String? = null, p2: String? = null, created: Long = 0, last: Long? = null, pinned: Boolean = false) =
        ChatEntity(id = id, type = "PRIVATE", participant1 = p1, participant2 = p2, createdAt = at(created),
            updatedAt = at(created), lastMessageAt = last?.let(::at), isPinned = pinned, memberIds = listOf(p1.orEmpty(), p2.orEmpty()))

    /**
     * Messages default to PENDING, the status getPendingMessageCount counts.
     */
    private fun message(id: String, chatId: String, tempId: String? = null, status: String = "PENDING") =
        MessageEntity(id = id, tempId = tempId, chatId = chatId, senderId = "me", content = "hi", type = "TEXT",
            status = status, timestamp = at(1_000))

    @Test
    fun databaseReopenedWithItsPassphraseReadsBackWhatWasWritten() = runBlocking {
        db.userDao().insertUser(UserEntity(id = "u1", username = "alice", publicKey = "ab", x25519PublicKey = "cd", lastSeen = at(5)))
        db.chatDao().insertChat(chat("a:b", "a", "b", created = 7))
        // Closing and reopening with the same passphrase checks that rows reached storage and that
        // Instant and list fields read back intact.
        db.close()

        db = TypexDatabaseFactory.createEncrypted(context, passphrase)
        val user = db.userDao().getUserById("u1")!!
        assertEquals("alice", user.username)
        assertEquals(at(5), user.lastSeen)
        assertEquals(listOf("a", "b"), db.chatDao().getChatById("a:b")!!.memberIds)
    }

    @Test
    fun chatListPutsPinnedFirstThenNewestAndSumsUnreadCounts() = runBlocking {
        val dao = db.chatDao()
        // With no rows, the unread sum is null, not zero.
        assertNull(dao.getTotalUnreadCount().first())
        dao.insertChats(listOf(
            chat("old", created = 1, last = 10),
            chat("pinned", created = 1, last = 5, pinned = true),
            chat("new", created = 1, last = 30),
            chat("empty", created = 20),
        ))
        // Pinned chats come first, and the rest sort newest first. A chat with no messages places
        // by its createdAt, so empty at 20 sits between new at 30 and old at 10.
        assertEquals(listOf("pinned", "new", "empty", "old"), dao.getAllChats().first().map { it.id })

        dao.incrementUnreadCount("old")
        dao.incrementUnreadCount("old")
        dao.incrementUnreadCount("new")
        // Two increments on old and one on new sum to 3; clearing old leaves 1.
        assertEquals(3, dao.getTotalUnreadCount().first())
        dao.clearUnreadCount("old")
        assertEquals(1, dao.getTotalUnreadCount().first())

        dao.setChatPinned("pinned", false)
        assertEquals(false, dao.isChatPinned("pinned"))
        // isChatPinned returns null for an unknown chat, not false.
        assertNull(dao.isChatPinned("missing"))
    }

    @Test
    fun participantsMatchInEitherOrder() = runBlocking {
        val dao = db.chatDao()
        dao.insertChat(chat("a:b", p1 = "a", p2 = "b"))
        dao.insertChat(chat("a:c", p1 = "a", p2 = "c"))
        // Lookup ignores argument order, and so does delete by participants, which removes only
        // a:b and leaves a:c.
        assertEquals("a:b", dao.getChatByParticipants("b", "a")?.id)
        assertEquals("a:b", dao.getChatByParticipants("a", "b")?.id)

        dao.deleteChatByParticipants("b", "a")
        assertNull(dao.getChatById("a:b"))
        assertEquals("a:c", dao.getChatById("a:c")?.id)
    }

    @Test
    fun contactFavouriteTogglesAndBlockSetsAndClears() = runBlocking {
        val dao = db.contactDao()
        dao.insertContact(ContactEntity(userId = "u1", displayName = "Bob", addedAt = at(1)))
        dao.insertContact(ContactEntity(userId = "u2", displayName = "Amy", addedAt = at(2)))
        // Contacts list alphabetically by display name; Bob was added first and has the earlier
        // addedAt, yet Amy comes first.
        assertEquals(listOf("Amy", "Bob"), dao.getAllContacts().first().map { it.displayName })

        // Each toggleFavorite call flips the flag, so two calls return the contact to not
        // favourite.
        dao.toggleFavorite("u1")
        assertEquals(listOf("u1"), dao.getFavoriteContacts().first().map { it.userId })
        dao.toggleFavorite("u1")
        assertTrue(dao.getFavoriteContacts().first().isEmpty())

        dao.blockContact("u2")
        assertTrue(dao.isBlocked("u2"))
        assertFalse(dao.isBlocked("u1"))
        dao.unblockContact("u2")
        assertFalse(dao.isBlocked("u2"))
        // Unknown users read as not blocked and not a contact, without failing.
        assertFalse(dao.isBlocked("nobody"))
        assertTrue(dao.isContact("u1"))
        assertFalse(dao.isContact("nobody"))
        assertEquals(2, dao.getContactsCount().first())
    }

    @Test
    fun messageIsConfirmedByTempIdAndDeletedWithItsChat() = runBlocking {
        db.chatDao().insertChat(chat("c1"))
        val dao = db.messageDao()
        // A local message starts with its id equal to its tempId.
        dao.insertMessage(message("local-1", "c1", tempId = "local-1"))
        assertEquals(1, dao.getPendingMessageCount("c1").first())

        // confirmMessage replaces the id with the server's and sets SENT. The tempId stays, so a
        // lookup by it still finds the row, and the pending count drops to 0.
        dao.confirmMessage("local-1", "server-9")
        val confirmed = dao.getMessageById("server-9")!!
        assertEquals("SENT", confirmed.status)
        assertEquals("server-9", dao.getMessageByTempId("local-1")?.id)
        assertEquals(0, dao.getPendingMessageCount("c1").first())

        dao.updateMessageStatus("server-9", "READ")
        assertEquals("READ", dao.getMessageById("server-9")?.status)

        // Deleting the chat also removes its messages.
        db.chatDao().deleteChat("c1")
        assertNull(dao.getMessageById("server-9"))
    }

    @Test
    fun memberRoleChangesAndMembersListByRoleThenName() = runBlocking {
        val dao = db.groupDao()
        dao.upsertGroup(GroupEntity(gid = "g1", name = "G", createdAtMs = 1, mode = "PEER", myMemberId = "m1",
            myRole = "ADMIN", rosterVisibleToAll = true, showSenderIdentityInChat = true, disappearingSeconds = 0,
            lastEpoch = 0, isClosed = false, updatedAtMs = 1))
        dao.upsertMembers(listOf(
            GroupMemberEntity(gid = "g1", memberId = "m1", role = "ADMIN", displayName = "Zed", leafIndex = 0, addedAtMs = 1),
            GroupMemberEntity(gid = "g1", memberId = "m2", role = "MEMBER", displayName = "Ann", leafIndex = 1, addedAtMs = 1),
            GroupMemberEntity(gid = "g1", memberId = "m3", role = "MEMBER", displayName = "Bea", leafIndex = 2, addedAtMs = 1),
        ))
        // MEMBER rows come before the ADMIN row, and names order within a role, giving Ann, Bea,
        // then Zed.
        assertEquals(listOf("m2", "m3", "m1"), dao.observeMembers("g1").first().map { it.memberId })

        dao.setMemberRole("g1", "m3", "ADMIN")
        // setMemberRole changes only the named member; m2 keeps MEMBER.
        assertEquals("ADMIN", dao.getMember("g1", "m3")?.role)
        assertEquals("MEMBER", dao.getMember("g1", "m2")?.role)
    }
}
