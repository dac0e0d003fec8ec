/*
 * Drives MainActivity through Compose semantics to run ann's side of group calls, while bob (and
 * in one test cat) act from AppUser objects on a LocalHomeServer that shares the test's app and
 * key storage. Each test first registers ann and sets up bob through users(). It then launches the
 * activity and alternates UI actions with direct repository calls on bob's side. Progress is
 * awaited by polling, not fixed sleeps: until() checks a repository condition through await, and
 * waitFor()/waitGone() check the semantics tree, each round forcing ann's message sync. tearDown
 * closes the activity before it cancels the shared IO scope and shuts down the users and the
 * server.
 */
package com.tortara.app.ui.call

import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.webrtc.IceCandidateReceiver
import app.webrtc.PeerState
import com.tortara.app.ApplicationComponentImpl
import com.tortara.app.R
import com.tortara.app.TypexApplication
import com.tortara.app.data.remote.LocalHomeServer
import com.tortara.app.data.repository.AppUser
import com.tortara.app.data.repository.await
import com.tortara.app.domain.model.AuthResult
import com.tortara.app.ui.MainActivity
import com.tortara.app.ui.viewmodel.ConferenceCallViewModel
import host.keystore.HostAndroidKeyStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics

/** Group conferences as ann (the app, MainActivity) has them with bob (an [AppUser] fixture), over the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
// Instrumenting the database factory turns its System.loadLibrary("sqlcipher") into a no-op.
@Config(instrumentedPackages = ["com.tortara.app.data.local"])
class ConferenceTest {
    companion object {
        // TypexApplication opens its encrypted stores in onCreate, before any @Before runs.
        @JvmStatic
        @BeforeClass
        fun keystore() = HostAndroidKeyStore.install()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<TypexApplication>()
    private val component = app.generatedComponent() as ApplicationComponentImpl
    /**
     * Background work of the AppUser fixtures runs in this IO scope; tearDown cancels it only
     * after the activity is closed.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private val server = LocalHomeServer(app, app.secureKeyStorage)
    /**
     * lateinit because users() assigns it; tearDown checks isInitialized so that a failure before
     * that assignment is not hidden behind an UninitializedPropertyAccessException.
     */
    private lateinit var bob: AppUser
    /**
     * Null unless a test creates cat; until() and tearDown skip him then.
     */
    private var cat: AppUser? = null
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun tearDown() {
        scenario?.close()
        scope.cancel()
        if (::bob.isInitialized) { bob.socket.disconnect(); bob.db.close() }
        cat?.run { socket.disconnect(); db.close() }
        server.stop()
    }

    @Test
    fun acceptedConferenceShowsParticipantsAndItsControlsTakeEffect() {
        users()
        // Must come before group(), which dereferences cat with !!; groupRepo is read only for its
        // effect, as users() does for bob.
        cat = AppUser(app, server, scope, "cat").also { it.groupRepo }
        // ann's contact named "cat" is what the add-user step near the end clicks by that text.
        runBlocking { component.contactRepositoryProvider.get().addContact(cat!!.id, "cat").getOrThrow() }
        val gid = group()
        // Two cameras for "Video on" and the switch.
        listOf("0", "1").forEach { shadowOf(app.getSystemService(CameraManager::class.java)).addCamera(it, ShadowCameraCharacteristics.newCameraCharacteristics()) }
        scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java))
        waitFor(hasText(text(R.string.chats_screen_title)))
        // bob starts an audio-only call on the group; ann's accept button is tapped next.
        runBlocking { bob.groupRepo.startConference(gid, isVideo = false) }
        click(R.string.call_accept)                                           // the gate
        waitFor(hasText(text(R.string.self_label)))
        // takeIf turns any state other than CONNECTED into null, so until keeps polling until
        // bob's peer for ann has connected.
        until { bobPeers()[ann()]?.takeIf { it == PeerState.CONNECTED } }
        // bob's tile, below ann's, once the participants carry him.
        compose.waitUntil(20_000) { runCatching { compose.onNode(hasScrollToKeyAction()).performScrollToKey(bob.id) }.isSuccess }
        waitFor(hasAnyDescendant(hasText("BO")) and hasAnyDescendant(hasText("bob"))) // his avatar tile
        // A view model built directly on bob's repository and conference manager switches his
        // camera on without any screen of his own.
        ConferenceCallViewModel(bob.groupRepo, bobConference()).enableVideo()  // bob's camera: his tile turns to his video
        // The initials are gone while the name stays, so his tile now shows video instead of the
        // avatar.
        waitGone(hasText("BO"))
        waitFor(hasText("bob"))
        click(R.string.call_mute)
        waitFor(hasContentDescription(text(R.string.call_unmute)))
        // The label swap alone does not prove the track changed, so the chat room's audio track is
        // read back.
        assertEquals(false, component.chatRoomProvider.get().audioTrack!!.enabled())
        click(R.string.call_video_on)
        // Polled until bob's participants map holds a non-null entry for ann.
        until { bobConference().participants.value[ann()] }                   // ann's camera reaches bob
        click(R.string.call_switch_camera)                                    // camera "0" to "1", not front-facing
        assertEquals(false, component.chatRoomProvider.get().useFrontCamera)
        click(hasContentDescription("Voice cloak") and hasClickAction())
        // Reads back the volume the chat room holds after the voice cloak toggle.
        assertEquals(0.82f, component.chatRoomProvider.get().volume)
        click(R.string.call_add_user)
        click(hasText("cat") and hasClickAction())
        // Passes once cat's repository reports an incoming conference sent by ann.
        until { cat!!.groupRepo.incomingConference.value?.takeIf { it.fromUserId == ann() } }
        click(R.string.call_hangup)
        // Unit.takeIf turns the boolean check into the nullable result until() needs; bob's peer
        // map empties once ann has left.
        until { Unit.takeIf { bobPeers().isEmpty() } }
        waitGone(hasContentDescription(text(R.string.call_hangup)))
        assertEquals(null, component.chatRoomProvider.get().cameraCapturer)    // ann's camera is released
    }

    @Test
    fun declinedConferenceJoinsNothingOneStartedFromTheGroupChatReachesTheMemberAndEndsWithHim() {
        users()
        // bob as ann's contact is what lists him in the new-group member picker.
        runBlocking { component.contactRepositoryProvider.get().addContact(bob.id, "bob").getOrThrow() }
        scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java))
        waitFor(hasText(text(R.string.chats_screen_title)))
        // The chat list's floating button has no label of its own.
        compose.onNode(hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and
            SemanticsMatcher("unlabelled") { it.config.getOrNull(SemanticsProperties.Text) == null && it.config.getOrNull(SemanticsProperties.ContentDescription) == null })
            .performClick()
        click(R.string.new_group_screen_title)
        // The first set-text field on the new-group screen is the group name.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("friends")
        click(hasText("bob") and hasClickAction())
        click(hasText("\u0421\u043e\u0437\u0434\u0430\u0442\u044c") and hasClickAction()) // the top bar's create: the group chat opens
        // Polls bob's side until he holds a group with both members; that id is the one bob starts
        // his call on.
        val gid = until { bob.db.groupDao().getGroupsList().firstOrNull()?.gid?.takeIf { bob.db.groupDao().getMembers(it).size == 2 } }
        runBlocking { bob.groupRepo.startConference(gid, isVideo = false) }
        click(R.string.call_reject)
        waitGone(hasText(text(R.string.call_reject)))
        // A rejected call leaves ann with no active conference.
        assertNull(component.groupRepositoryProvider.get().activeConference.value)
        // bob leaves the call nobody joined, so ann's next call finds him free to take it.
        runBlocking { bob.groupRepo.leaveConference() }
        click(hasContentDescription(text(R.string.call)) and hasClickAction()) // the group chat's call button
        val incoming = until { bob.groupRepo.incomingConference.value }
        // The offer on bob's side comes from ann, which shows the group chat's call button reached
        // the other member.
        assertEquals(ann(), incoming.fromUserId)
        waitFor(hasContentDescription(text(R.string.call_hangup)))
        // bob joins with the call id taken from the incoming offer.
        runBlocking { bob.groupRepo.joinConference(gid, incoming.callId, isVideo = false) }
        until { bobPeers()[ann()]?.takeIf { it == PeerState.CONNECTED } }
        runBlocking { bob.groupRepo.leaveConference() }
        waitGone(hasContentDescription(text(R.string.call_hangup)))           // the last peer gone, the app leaves too
        assertNull(component.groupRepositoryProvider.get().activeConference.value)
    }

    // ── helpers ──

    private fun text(id: Int) = app.getString(id)

    /**
     * Valid only after users() has registered ann; before that the !! throws.
     */
    private fun ann() = app.secureKeyStorage.getUserId()!!

    /**
     * The cast to IceCandidateReceiver exposes the manager holding bob's peer states and
     * participants.
     */
    private fun bobConference() = (bob.groupRepo.conferenceManager as IceCandidateReceiver).manager

    private fun bobPeers() = bobConference().peerStates.value

    /** ann registered through the app with the stand-in as home server, EULA accepted; bob an [AppUser] with his groups. */
    private fun users() {
        app.serverDirectory.servers = server.homeServer.directory.servers
        app.homeServer.homeDomain = "local.test"
        // The cast fails the test at once if registration returns anything but AuthResult.Success.
        runBlocking { component.authRepositoryProvider.get().register("ann", "ann", "Correct-horse-9", false) as AuthResult.Success }
        // commit writes synchronously, so the flag is stored before the activity launches and
        // reads it.
        app.getSharedPreferences("typex_settings", Context.MODE_PRIVATE).edit().putBoolean("eula_accepted", true).commit()
        bob = AppUser(app, server, scope, "bob")
        // Read for its effect, so bob's group repository is running before any invite or call
        // reaches him.
        bob.groupRepo
    }

    /** A group ann creates with bob, then cat, in it; its id once they hold it. */
    private fun group(): String {
        val groups = component.groupRepositoryProvider.get()
        val gid = runBlocking { groups.createGroup("friends").also { groups.inviteMember(it, bob.id) } }
        // Waits until bob holds both members before cat is invited, so each invite is confirmed on
        // its own.
        until { bob.db.groupDao().getMembers(gid).takeIf { it.size == 2 } }
        runBlocking { groups.inviteMember(gid, cat!!.id) }                    // cat next, to be invited into the conference
        until { cat!!.db.groupDao().getMembers(gid).takeIf { it.size == 3 } }
        return gid
    }

    /** Waits for [block] to give a value, kicking both users' message polling. */
    private fun <T> until(block: suspend () -> T?): T = runBlocking {
        // listOfNotNull leaves cat out when the test never made him; each round forces ann's sync
        // before the block is tried, for up to 40 s.
        await(*listOfNotNull(bob, cat).toTypedArray(), timeoutMs = 40_000) { component.messageRepositoryProvider.get().kickSync(); block() }
    }

    /**
     * Infix and/or bind left to right with equal precedence, so the parentheses keep the
     * description branch whole: a node matches by text or by content description, clickable either
     * way.
     */
    private fun click(label: Int) = click(hasText(text(label)) and hasClickAction() or
        (hasContentDescription(text(label)) and hasClickAction()))

    private fun click(matcher: SemanticsMatcher) {
        waitFor(matcher)
        // onFirst tolerates several matching nodes where onNode would fail; waitForIdle lets the
        // click's recomposition settle before the next step.
        compose.onAllNodes(matcher).onFirst().performClick()
        compose.waitForIdle()
    }

    /** Waits for [matcher], kicking ann's message polling. */
    private fun waitFor(matcher: SemanticsMatcher) = try { compose.waitUntil(30_000) {
        component.messageRepositoryProvider.get().kickSync()
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    } } catch (e: Throwable) { throw AssertionError(compose.onAllNodes(isRoot()).onLast().printToString(), e) }

    /**
     * Same polling as waitFor with a 20 s limit, but a timeout surfaces as waitUntil's own
     * exception with no tree dump.
     */
    private fun waitGone(matcher: SemanticsMatcher) = compose.waitUntil(20_000) {
        component.messageRepositoryProvider.get().kickSync()
        compose.onAllNodes(matcher).fetchSemanticsNodes().isEmpty()
    }
}
