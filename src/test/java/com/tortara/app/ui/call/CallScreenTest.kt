package com.tortara.app.ui.call

import android.app.KeyguardManager
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.app.NotificationManager
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.call.CallManager
import app.call.CallState
import app.call.WaitingCall
import app.federation.DomainResolver
import app.federation.FederationClient
import app.federation.ServerPrefs
import app.tor.TorManager
import app.tor2.ProxiedClientProvider
import app.webrtc.CallSession
import app.webrtc.SdpNegotiator
import com.tortara.app.ApplicationComponentImpl
import com.tortara.app.R
import com.tortara.app.TypexApplication
import com.tortara.app.data.DeletedContactsStore
import com.tortara.app.data.PlainPrefsKvStore
import com.tortara.app.data.local.entity.ContactEntity
import com.tortara.app.data.remote.LocalHomeServer
import com.tortara.app.data.remote.api.AnonDirectoryApi
import com.tortara.app.data.remote.api.RendezvousApi
import com.tortara.app.data.remote.api.UserApi
import com.tortara.app.data.remote.api.WebRtcApi
import com.tortara.app.data.repository.AppUser
import com.tortara.app.data.repository.AvatarReader
import com.tortara.app.data.repository.BASE
import com.tortara.app.data.repository.CallRepositoryImpl
import com.tortara.app.data.repository.ContactRepositoryImpl
import com.tortara.app.data.repository.UserRepositoryImpl
import com.tortara.app.domain.model.AuthResult
import com.tortara.app.domain.model.CallSignal
import com.tortara.app.domain.model.CallStatus
import com.tortara.app.service.CallSounds
import com.tortara.app.service.NotificationHelper
import com.tortara.app.ui.MainActivity
import com.tortara.app.ui.viewmodel.CallStrings
import com.tortara.app.ui.viewmodel.PlatformHooks
import host.keystore.HostAndroidKeyStore
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics

/**
 * The 1:1 call screen as MainActivity shows it, the app's user ("ann") against another user whose call engine
 * (a CallManager of its own) the test drives, both on the backend stand-in and the org.webrtc stand-in.
 */
@RunWith(RobolectricTestRunner::class)
// Instrumenting the database factory turns its System.loadLibrary("sqlcipher") into a no-op.
@Config(instrumentedPackages = ["com.tortara.app.data.local"])
class CallScreenTest {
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
    private val scope = CoroutineScope(Dispatchers.IO)
    private val server = LocalHomeServer(app, app.secureKeyStorage)
    private val peers = mutableListOf<Peer>()
    private var scenario: ActivityScenario<MainActivity>? = null
    private lateinit var me: String

    /** Plays nothing and hands the other side's engine no platform: no sounds, audio routing or service. */
    private object Silent : CallSounds, PlatformHooks, CallStrings {
        override fun startRingbackTone() = Unit
        override fun stopRingbackTone() = Unit
        override fun playBusyTone() = Unit
        override fun playConnectedTone() = Unit
        override fun playCallEndedTone() = Unit
        override fun stopAll() = Unit
        override fun startIncomingCallSound() = Unit
        override fun stopIncomingCallSound() = Unit
        override fun release() = Unit
        override fun hideIpInCallsEnabled() = false
        override fun setupAudioForCall(video: Boolean) = Unit
        override fun restoreAudioSettings() = Unit
        override fun onPeerConnectionReady() = Unit
        override fun onSessionCleanup() = Unit
        override fun startCallForegroundService(callId: String, userId: String, video: Boolean, incoming: Boolean) = Unit
        override fun stopCallForegroundService() = Unit
        override fun switchToWaitingCall(waitingCall: WaitingCall) = Unit
        override fun errSecureConnection() = "secure connection"
        override fun errNoConnection() = "no connection"
        override fun errConnectionFailed() = "connection failed"
        override fun errSecureCall(detail: String) = "secure call: $detail"
        override fun errTimeout() = "timeout"
    }

    /** The other user: its own repositories, media session and call manager, a contact of the app's user both ways. */
    private inner class Peer(val nick: String) {
        val user = AppUser(app, server, scope, nick)
        val calls = CallRepositoryImpl(user.socket, user.encryption, user.storage, UserApi(user.ktor, BASE),
            AnonDirectoryApi(user.ktor, BASE), RendezvousApi(user.ktor, BASE), NotificationHelper(user.context, user.settings),
            user.db.userDao(), File(app.filesDir, "$nick-calls.json").path, Silent)
        val session = CallSession(user.context)
        val manager = CallManager(scope, SdpNegotiator(session), Silent, calls,
            UserRepositoryImpl(UserApi(user.ktor, BASE), AnonDirectoryApi(user.ktor, BASE), user.db.userDao(), user.storage,
                DomainResolver(server.homeServer, FederationClient(ProxiedClientProvider(TorManager(user.context, user.storage)))),
                ServerPrefs(PlainPrefsKvStore(user.context, "typex_peer_home")), object : AvatarReader {
                    override fun mimeType(ref: String): String? = null
                    override suspend fun readBytes(ref: String): ByteArray? = null
                }),
            ContactRepositoryImpl(user.db.contactDao(), user.db.userDao(), user.storage, DeletedContactsStore(user.context)),
            WebRtcApi(user.ktor, BASE), user.storage, { emptyList() }, Silent, Silent)
        val state get() = manager.callState.value
    }

    @After
    fun tearDown() {
        scenario?.close()
        scope.cancel()
        peers.forEach { it.session.dispose(); it.user.socket.disconnect(); it.user.db.close() }
        component.webSocketClientProvider.get().disconnect()
        server.stop()
    }

    @Test
    fun incomingCallIntentShowsTheCallAndAnsweringConnectsBoth() {
        val ben = logInWith("ben")
        start(callIntent(ring(ben)))
        click("Accept")
        until { ben.state.takeIf { it == CallState.Connected } }
        await(hasContentDescription("Mute"))                        // the in-call controls replace Accept once connected
        click("End")
        until { ben.state.takeIf { it == CallState.Ended } }
    }

    @Test
    fun decliningAnIncomingCallEndsItForTheCallerAndTheirNextCallShowsToo() {
        val ben = logInWith("ben")
        val callId = ring(ben)
        start(callIntent(callId))
        click("Decline")
        until { ben.calls.callSignals.replayCache.firstOrNull { it.callId == callId && it.type == CallSignal.Type.REJECT } }
        until { ben.state.takeIf { it == CallState.Ended } }
        // The ended call no longer shows over the lock screen.
        compose.waitUntil(20_000) { var shown = true; scenario!!.onActivity { shown = shadowOf(it).showWhenLocked }; !shown }
        val second = ring(ben)
        // The second call's notification intent reaches the open activity and becomes the intent that a recreation
        // (rotation) replays. Host limit: Robolectric's recreate relaunches with the first intent, so that is checked here.
        scenario!!.onActivity {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, callIntent(second))
            assertEquals(second, it.intent.getStringExtra("callId"))
        }
        click("Decline")
        until { ben.calls.callSignals.replayCache.firstOrNull { it.callId == second && it.type == CallSignal.Type.REJECT } }
    }

    @Test
    fun audioCallFromTheContactsHomeConnectsAndEachControlTakesEffect() {
        val ben = logInWith("ben")
        start(Intent(app, MainActivity::class.java))
        callFromContactsHome("ben")
        answer(ben)
        until { ben.state.takeIf { it == CallState.Connected } }
        await(DURATION_SHOWN)
        val audio = app.getSystemService(AudioManager::class.java)!!
        val session = component.callSessionProvider.get()
        click("Mute")
        compose.waitUntil(5_000) { audio.isMicrophoneMute }
        click("Speaker")
        compose.waitUntil(5_000) { audio.isSpeakerphoneOn }
        click("Voice cloak")
        compose.waitUntil(5_000) { session.speakerVolume == 0.82f }   // what the recording callback cloaks with
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        click("Video")                                                  // an audio call becomes a video call
        until { ben.manager.isRemoteVideoAvailable.value.takeIf { it } }
        click("Video")
        compose.waitUntil(5_000) { session.localTrack?.enabled() == false }
        click("End")
        until { ben.state.takeIf { it == CallState.Ended } }
    }

    @Test
    fun unansweredCallEndsAfterTheTimeout() {
        val ben = logInWith("ben")
        start(Intent(app, MainActivity::class.java))
        callFromContactsHome("ben")
        val callId = until { ben.calls.incomingCalls.replayCache.firstOrNull() }.callId
        // CallTimeoutWatcher's 60 s delay runs on the engine's Default dispatcher: the real clock, which Robolectric's doesn't drive.
        until(75_000L) { runBlocking { ben.calls.getCallHistory() }.getOrThrow().firstOrNull { it.id == callId && it.status == CallStatus.MISSED } }
        // The screen's CallEndTimer leaves 2.5 s after the failure, on the compose clock.
        until { compose.mainClock.advanceTimeBy(500L); Unit.takeIf { compose.onAllNodes(hasContentDescription("End")).fetchSemanticsNodes().isEmpty() } }
    }

    @Test
    fun callEndedWhileItRingsPostsAMissedCallNotificationThatOpensTheChatWithTheCaller() {
        val ben = logInWith("ben")
        runBlocking { component.userRepositoryProvider.get().getUserById(ben.user.id).getOrThrow() }   // ben's name, as a contact's
        ring(ben)
        runBlocking { ben.manager.endCall() }
        val title = app.getString(R.string.notification_missed_call, "ben")
        val missed = until {
            app.getSystemService(NotificationManager::class.java)!!.activeNotifications
                .firstOrNull { it.notification.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title }
        }
        // Host limit: on FLAG_UPDATE_CURRENT Robolectric merges the extras that Android replaces, so the ringing
        // notification's callId (same request code) stays in the saved intent.
        start(shadowOf(missed.notification.contentIntent).savedIntent.apply { removeExtra("callId") })
        await(hasText(text(R.string.no_messages_hint)))
        await(hasText("ben"))
    }

    @Test
    fun answerActionOfTheIncomingCallNotificationConnectsBoth() {
        val ben = logInWith("ben")
        val callId = ring(ben)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val accept = until {
            notifications.allNotifications.flatMap { it.actions?.toList().orEmpty() }.firstOrNull { it.title == text(R.string.call_accept) }
        }
        start(shadowOf(accept.actionIntent).savedIntent)
        until { ben.state.takeIf { it == CallState.Connected } }
        await(hasContentDescription("Mute"))
        assertEquals(CallStatus.ACTIVE, runBlocking { component.callRepositoryProvider.get().getCallHistory().getOrThrow() }.first { it.id == callId }.status)
    }

    @Test
    fun secondCallWhileConnectedWaitsThenIsDeclinedOrTakenOver() {
        val ben = logInWith("ben")
        start(callIntent(ring(ben)))
        click("Accept")
        until { ben.state.takeIf { it == CallState.Connected } }
        val cat = peer("cat")
        ring(cat)
        await(WAITING_BUTTON)
        compose.onAllNodes(WAITING_BUTTON).onFirst().performClick()      // decline: the caller is told, the call goes on
        until { cat.state.takeIf { it == CallState.Ended } }
        val dan = peer("dan")
        ring(dan)
        await(WAITING_BUTTON)
        compose.onAllNodes(WAITING_BUTTON).onLast().performClick()       // accept: the first call ends, the second connects
        until { ben.state.takeIf { it == CallState.Ended } }
        until { dan.state.takeIf { it == CallState.Connected } }
        await(hasContentDescription("Mute"))
    }

    @Test
    fun addDuringACallOffersTheContactsOtherThanThePeer() {
        val ben = logInWith("ben")
        peer("cat")
        start(callIntent(ring(ben)))
        click("Accept")
        until { ben.state.takeIf { it == CallState.Connected } }
        click("Add")
        await(hasText(text(R.string.call_add_user)))
        assertTrue(compose.onAllNodes(hasText("ben") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isEmpty())
        click(hasText("cat"))
        until { Unit.takeIf { compose.onAllNodes(hasText(text(R.string.call_add_user))).fetchSemanticsNodes().isEmpty() } }
    }

    private fun text(id: Int) = app.getString(id)

    /** The stand-in as home server, "ann" registered through the app's AuthRepository, EULA accepted, [nick] a contact. */
    private fun logInWith(nick: String): Peer {
        app.serverDirectory.servers = server.homeServer.directory.servers
        app.homeServer.homeDomain = "local.test"
        me = runBlocking {
            (component.authRepositoryProvider.get().register("ann", "ann", "Correct-horse-9", false) as AuthResult.Success).data.user.id
        }
        app.getSharedPreferences("typex_settings", Context.MODE_PRIVATE).edit().putBoolean("eula_accepted", true).commit()
        // Host limit: Robolectric's requestDismissKeyguard calls the (null) callback's onDismissError when unlocked.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        component.messageRepositoryProvider.get().connectWebSocket()
        return peer(nick)
    }

    private fun peer(nick: String): Peer = Peer(nick).also { p ->
        peers += p
        runBlocking {
            p.user.db.contactDao().insertContact(ContactEntity(me, "ann"))
            component.contactDaoProvider.get().insertContact(ContactEntity(p.user.id, nick))
        }
        p.user.repo.connectWebSocket()
    }

    /** The contacts home's call button on [nick]'s row, then a voice call from the call-choice sheet. */
    private fun callFromContactsHome(nick: String) {
        click(hasText(text(R.string.nav_chats)))
        await(hasText(nick))
        click(text(R.string.call_type_dialog_title))
        click(hasText(text(R.string.call_voice)))
    }

    /** [peer] takes the app's call: its manager rings with the offer, then answers. */
    private fun answer(peer: Peer) {
        val offer = until { peer.calls.incomingCalls.replayCache.firstOrNull() }
        peer.manager.connect(offer.callId, me, offer.isVideo, true)
        until { peer.state.takeIf { it == CallState.Incoming } }
        runBlocking { peer.manager.acceptCall() }
    }

    /** [from] calls the app's user; returns the call id once the app's call repository has the offer. */
    private fun ring(from: Peer): String {
        val callId = UUID.randomUUID().toString()
        from.manager.connect(callId, me, false, false)
        until { component.callRepositoryProvider.get().incomingCalls.replayCache.firstOrNull { it.callId == callId } }
        return callId
    }

    /** MainActivity's intent for an incoming call, as the call notification carries it. */
    private fun callIntent(callId: String) = Intent(app, MainActivity::class.java)
        .putExtra("callId", callId).putExtra("isIncomingCall", true).putExtra("isVideo", false)
        .putExtra("fromUserId", peers.first().user.id)

    private fun start(intent: Intent) {
        scenario = ActivityScenario.launch(intent)
    }

    private fun click(label: String) = click(hasContentDescription(label))

    private fun click(matcher: SemanticsMatcher) {
        val button = matcher and hasClickAction()
        await(button)
        compose.onAllNodes(button).onFirst().performClick()
    }

    /** Waits for [matcher], running the main looper each round (state written off it is applied there). */
    private fun await(matcher: SemanticsMatcher) = compose.waitUntil(30_000L) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    /** The call duration (whole seconds) once past 0. */
    private val DURATION_SHOWN = SemanticsMatcher("duration > 0") { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { (it.text.toLongOrNull() ?: 0L) > 0L }
    }

    /** The waiting-call banner's two buttons (decline, accept), which carry no label. */
    private val WAITING_BUTTON = hasClickAction() and isEnabled() and SemanticsMatcher("no text or description") {
        it.config.getOrNull(SemanticsProperties.Text) == null && it.config.getOrNull(SemanticsProperties.ContentDescription) == null
    }

    /** Waits for [block] to give a value, kicking every user's message polling meanwhile. */
    private fun <T> until(timeoutMs: Long = 30_000L, block: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            component.messageRepositoryProvider.get().kickSync()
            peers.forEach { it.user.repo.kickSync() }
            block()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            if (scenario != null) compose.waitForIdle() else shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(200)
        }
    }
}
