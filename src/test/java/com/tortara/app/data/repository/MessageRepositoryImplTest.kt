/*
 * Runs two AppUser instances in one JVM, exchanging messages through LocalHomeServer via their
 * MessageRepositoryImpl and ContactRequestManager. The contacts helper makes the two users each
 * other's contacts and connects both WebSocket clients before returning. The tests cover delivery
 * by polling and by push, contact requests, read receipts, file transfer, deletion for everyone
 * and disappearing-message sweeps. Incoming flows are collected on the IO scope with
 * AppUser.collect, and await polls until a value shows up. tearDown cancels the scope, disconnects
 * each socket, closes each database and stops the server.
 */
package com.tortara.app.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.data.remote.LocalHomeServer
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.model.MessageType
import com.tortara.app.domain.model.SendMessageRequest
import host.keystore.HostAndroidKeyStore
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Two app users in one JVM (see [AppUser]) messaging through the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MessageRepositoryImplTest {
    private val app: Context = ApplicationProvider.getApplicationContext()
    private val server = run { HostAndroidKeyStore.install(); LocalHomeServer(app, SecureKeyStorage(app)) }
    private val scope = CoroutineScope(Dispatchers.IO)
    private val users = mutableListOf<AppUser>()

    /**
     * Users are recorded so tearDown can disconnect and close every one of them.
     */
    private fun user(nick: String) = AppUser(app, server, scope, nick).also { users += it }

    /** Two users who are each other's contacts, both repositories running and [b]'s socket up. */
    private suspend fun contacts(): Pair<AppUser, AppUser> {
        val a = user("ann")
        val b = user("ben")
        a.addContact(b)
        b.addContact(a)
        a.repo.connectWebSocket()
        b.repo.connectWebSocket()
        return a to b
    }

    @After
    fun tearDown() {
        scope.cancel()
        users.forEach { it.socket.disconnect(); it.db.close() }
        server.stop()
    }

    @Test
    fun textArrivesThroughPollingWhileAwayAndThroughThePushOnceConnected() = runBlocking {
        val a = user("ann")
        val b = user("ben")
        a.addContact(b)
        b.addContact(a)
        // Sent before b has a socket or any collector running.
        val away = a.repo.sendMessage(SendMessageRequest(b.id, "sent while away")).getOrThrow()

        // No push reached b (not subscribed when it was sent): its first polling round fetches it.
        val received = b.collect(b.repo.incomingMessages)
        // await kicks no user here, so the message has to arrive through b's own first polling
        // round.
        assertEquals("sent while away", await { b.message(away.id) }.content)

        b.repo.connectWebSocket()
        // Waits until b has a receive rendezvous id and its socket reports connected.
        await { b.repo.recvRidToPeer.keys.firstOrNull()?.takeIf { b.repo.isWebSocketConnected() } }
        delay(2_000) // the /rdv subscription lands; the loop now waits 30 s between rounds
        val live = a.repo.sendMessage(SendMessageRequest(b.id, "live")).getOrThrow()
        val pushed: DecryptedMessage = await { received.firstOrNull { it.id == live.id } }
        assertEquals("live", pushed.content)
        // The chat id is the sorted pair of both user ids.
        assertEquals(a.chatWith(b), pushed.chatId)
    }

    @Test
    fun contactRequestIsAcceptedAndBothSidesHaveTheContactAndTheChat() = runBlocking {
        val a = user("ann")
        val b = user("ben")
        // ann's collector starts before the request is sent, so the acceptance cannot be missed.
        val accepted = a.collect(a.requests.accepted)
        // Accessing the lazy property builds ben's ContactRequestManager before the request
        // arrives.
        b.requests
        assertTrue(a.repo.sendContactRequest(b.id))

        val pending = await(b) { b.requests.pending.value.firstOrNull { it.displayName == "ann" } }
        assertEquals(a.id, pending.fromId)
        var chatId: String? = null
        b.requests.respond(pending.requestId, true, onAccepted = { chatId = it })
        // Waits for the onAccepted callback to set the chat id, which must be the sorted pair of
        // ids.
        assertEquals(b.chatWith(a), await { chatId })
        // ann's accepted flow emits ben's name.
        assertEquals("ben", await(a) { accepted.firstOrNull() })
        assertEquals("ben", a.db.contactDao().getContactById(b.id)!!.displayName)
        // Each side's contact holds the other user's nickname.
        assertEquals("ann", b.db.contactDao().getContactById(a.id)!!.displayName)
    }

    @Test
    fun readReceiptReachesTheSender() = runBlocking {
        val (a, b) = contacts()
        val receipts = a.collect(a.repo.readReceipts)
        val sent = a.repo.sendMessage(SendMessageRequest(b.id, "read me")).getOrThrow()
        await(b) { b.message(sent.id) }

        b.repo.markRead(sent.id, a.id, b.chatWith(a))
        await(a) { receipts.firstOrNull { it == sent.id } }
        // The receipt also updates the sender's stored status to "READ".
        assertEquals("READ", a.message(sent.id)!!.status)
    }

    @Test
    fun fileSentByOneIsDownloadedByTheOtherWithTheSameBytes() = runBlocking {
        val (a, b) = contacts()
        val bytes = ByteArray(70_000) { (it * 31).toByte() }
        val file = File(a.context.cacheDir, "photo.bin").apply { writeBytes(bytes) }

        val sent = a.repo.sendFile(b.id, file.path, MessageType.FILE).getOrThrow()
        val arrived = await(b) { b.message(sent.id) }
        assertEquals("photo.bin", arrived.fileName)
        // downloadFile returns the file bytes, which have to match the 70,000 sent.
        assertArrayEquals(bytes, b.repo.downloadFile(arrived.fileId!!).getOrThrow().fileData)
    }

    @Test
    fun deleteForEveryoneRemovesTheMessageOnBothSides() = runBlocking {
        val (a, b) = contacts()
        val deletions = b.collect(b.repo.remoteDeletions)
        val sent = a.repo.sendMessage(SendMessageRequest(b.id, "oops")).getOrThrow()
        await(b) { b.message(sent.id) }

        a.repo.deleteForEveryone(sent.id, b.id, a.chatWith(b)).getOrThrow()
        // The sender's copy is removed at once, before ben has heard of the deletion.
        assertNull(a.message(sent.id))
        // ben learns of the deletion through remoteDeletions, after which his copy is gone too.
        await(b) { deletions.firstOrNull { it == sent.id } }
        assertNull(b.message(sent.id))
    }

    @Test
    fun expiredDisappearingMessagesAreSweptOnBothSides() = runBlocking {
        val (a, b) = contacts()
        val timers = b.collect(b.repo.timerUpdates)
        val sent = a.repo.sendMessage(SendMessageRequest(b.id, "soon gone")).getOrThrow()
        await(b) { b.message(sent.id) }

        // The timer is set to 1; after the 1.1 s wait below, the message is expected to count as
        // expired.
        a.repo.sendDisappearingTimer(b.id, a.chatWith(b), 1)
        // ben sees the update under his own chat id, with the value as a Long.
        assertEquals(b.chatWith(a) to 1L, await(b) { timers.firstOrNull() })
        delay(1_100)
        // The sweep runs explicitly on both sides, and each must drop the message.
        a.repo.sweepDisappearing()
        b.repo.sweepDisappearing()
        assertNull(a.message(sent.id))
        assertNull(b.message(sent.id))
    }

}
