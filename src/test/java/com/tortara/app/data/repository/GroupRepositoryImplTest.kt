/*
 * Runs two or three AppUser instances against one LocalHomeServer and drives their
 * GroupRepositoryImpl objects, which run over MlsManager. The group helper creates a group,
 * invites the others and waits until every invited member's database lists all the members. The
 * tests then check message fan-out, removal of a member, joining by invite handle, file transfer,
 * message reports carrying a franking that verifies, and a two-member conference. Every wait uses
 * await with all users, so each user's sync is kicked while waiting; tearDown cancels the
 * collectors, disconnects the sockets, closes the databases and stops the server.
 */
package com.tortara.app.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.media.Base64Codec
import app.webrtc.IceCandidateReceiver
import app.webrtc.PeerState
import com.tortara.app.crypto.AmfFfi
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.crypto.amf.AmfManager
import com.tortara.app.data.remote.LocalHomeServer
import com.tortara.app.domain.model.MessageType
import host.keystore.HostAndroidKeyStore
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Three app users on the backend stand-in, their groups running over the MLS stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GroupRepositoryImplTest {
    private val app: Context = ApplicationProvider.getApplicationContext()
    /**
     * The keystore is installed inside the same initialiser, before the server's SecureKeyStorage
     * is built.
     */
    private val server = run { HostAndroidKeyStore.install(); LocalHomeServer(app, SecureKeyStorage(app)) }
    /**
     * Flow collectors launched by AppUser.collect run on this scope until tearDown cancels it.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private val users = mutableListOf<AppUser>()

    private fun user(nick: String): Pair<AppUser, GroupRepositoryImpl> {
        val u = AppUser(app, server, scope, nick).also { users += it }
        // Reading groupRepo straight away also points the user's groups supplier at it, before any
        // test traffic.
        return u to u.groupRepo
    }

    /**
     * Every user created so far, so await kicks the sync of each one.
     */
    private val all get() = users.toTypedArray()

    /** [owner] creates a group and invites [others]; returns its id once every member holds it. */
    private suspend fun group(owner: Pair<AppUser, GroupRepositoryImpl>, vararg others: Pair<AppUser, GroupRepositoryImpl>): String {
        val gid = owner.second.createGroup("friends")
        others.forEach { assertTrue(owner.second.inviteMember(gid, it.first.id)) }
        // With the owner plus two others, each invited member must list 3 members before the id is
        // returned.
        for ((u, _) in others) await(*all) { u.db.groupDao().getMembers(gid).takeIf { it.size == others.size + 1 } }
        return gid
    }

    @After
    fun tearDown() {
        // The scope is cancelled first, so no collector is still running while the databases close
        // and the server stops.
        scope.cancel()
        users.forEach { it.socket.disconnect(); it.db.close() }
        server.stop()
    }

    @Test
    fun messageReachesEveryMember() = runBlocking {
        val a = user("ann"); val b = user("ben"); val c = user("cat")
        val gid = group(a, b, c)
        val sent = a.second.sendMessage(gid, "hello all")
        assertEquals("hello all", await(*all) { b.first.message(sent.id) }.content)
        assertEquals("hello all", await(*all) { c.first.message(sent.id) }.content)
        // The receiving side records the sender's real user id.
        assertEquals(a.first.id, b.first.message(sent.id)!!.senderId)
    }

    @Test
    fun removedMemberNoLongerReceives() = runBlocking {
        val a = user("ann"); val b = user("ben"); val c = user("cat")
        val gid = group(a, b, c)
        // Removal takes the memberId, which is looked up on the owner's side from c's real user
        // id.
        val cMember = a.first.db.groupDao().getMembers(gid).first { it.realUserId == c.first.id }
        a.second.removeMember(gid, cMember.memberId)
        await(*all) { b.first.db.groupDao().getMembers(gid).takeIf { it.size == 2 } }
        // The removed member's copy of the group has to become closed.
        await(*all) { c.first.db.groupDao().getGroup(gid)?.takeIf { it.isClosed } }

        val sent = a.second.sendMessage(gid, "without cat")
        await(*all) { b.first.message(sent.id) }
        // An empty list is non-null, so this await returns on its first check; it confirms that c
        // holds no message in the chat "grp:<gid>".
        await(*all) { c.first.db.messageDao().getMessagesByChatIdWithLimit("grp:$gid", 10).takeIf { it.isEmpty() } }
        assertNull(c.first.message(sent.id))
    }

    @Test
    fun joinByInviteHandleOnceTheAdminApproves() = runBlocking {
        val a = user("ann"); val b = user("ben")
        val gid = a.second.createGroup("club")
        val handle = a.second.inviteHandle(gid)!!
        // The preview reads the group's name from the handle before ben has joined.
        assertEquals("club", b.second.previewInviteHandle(handle).name)
        assertTrue(b.second.requestJoinByHandle(handle))

        // Waits until the request shows up in the admin's pending joins.
        val join = await(*all) { a.second.pendingJoins.value.firstOrNull() }
        assertEquals(b.first.id, join.joinerUserId)
        a.second.respondJoinRequest(gid, join.joinerUserId, true)
        // Approval has to reach ben as a groupAdded value naming "club".
        assertEquals("club", await(*all) { b.second.groupAdded.value }.groupName)
        val sent = a.second.sendMessage(gid, "welcome ben")
        assertEquals("welcome ben", await(*all) { b.first.message(sent.id) }.content)
    }

    @Test
    fun fileArrivesWithTheSameBytes() = runBlocking {
        val a = user("ann"); val b = user("ben")
        val gid = group(a, b)
        // 70,000 bytes of a repeating pattern, each value truncated to a byte, so a wrong or lost
        // chunk changes the comparison.
        val bytes = ByteArray(70_000) { (it * 31 + 7).toByte() }
        val file = File(a.first.context.cacheDir, "notes.bin").apply { writeBytes(bytes) }
        a.second.sendFile(gid, file.path, MessageType.FILE)

        val received = await(*all) { b.first.db.messageDao().getMessagesByChatIdWithLimit("grp:$gid", 10).firstOrNull() }
        assertEquals("notes.bin", received.fileName)
        // The downloaded bytes have to equal the sent ones exactly.
        assertArrayEquals(bytes, b.second.downloadGroupFile(received.fileId!!))
    }

    @Test
    fun reportedMessageCarriesAFrankingThatVerifies() = runBlocking {
        val a = user("ann"); val b = user("ben")
        val gid = group(a, b)
        val sent = a.second.sendMessage(gid, "abuse")
        await(*all) { b.first.message(sent.id) }
        assertTrue(b.second.reportGroupMessage(sent.id, "spam"))

        // Exactly one report must exist; its fields are read as strings, and the byte fields are
        // Base64-decoded below.
        val report = server.reports().single().mapValues { it.value.jsonPrimitive.content }
        fun bytes(key: String) = Base64Codec.decode(report.getValue(key))
        assertEquals("abuse", report["plaintext"])
        // Recomputing the commitment from the reported frankKey and the plaintext must give the
        // reported commitment.
        assertArrayEquals(bytes("commitment"), AmfFfi.amfCommit(bytes("frankKey"), "abuse".toByteArray()))
        // The signature is checked with the sender's and receiver's public keys and the judge key
        // held by ben's AmfManager.
        assertTrue(AmfFfi.amfVerify(bytes("senderPub"), bytes("receiverPub"), AmfManager(b.first.storage).judgePublicKey(),
            "abuse".toByteArray(), bytes("sig")))
    }

    @Test
    fun conferenceConnectsTheMembersPeers() = runBlocking<Unit> {
        val a = user("ann"); val b = user("ben")
        val gid = group(a, b)
        // The conference manager is cast to IceCandidateReceiver to reach peerStates, a map keyed
        // by user id.
        fun peers(g: GroupRepositoryImpl) = (g.conferenceManager as IceCandidateReceiver).manager.peerStates.value
        a.second.startConference(gid, isVideo = false)
        val incoming = await(*all) { b.second.incomingConference.value }
        b.second.joinConference(gid, incoming.callId, isVideo = false)

        // Each side must see the other's peer as CONNECTED.
        await(*all) { peers(a.second)[b.first.id]?.takeIf { it == PeerState.CONNECTED } }
        await(*all) { peers(b.second)[a.first.id]?.takeIf { it == PeerState.CONNECTED } }
        b.second.leaveConference()
        // After ben leaves, ann's peer map has to empty out.
        await<Map<String, PeerState>>(*all) { peers(a.second).takeIf { it.isEmpty() } }
    }
}
