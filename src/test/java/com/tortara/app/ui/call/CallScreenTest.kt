package com.tortara.app.ui.call

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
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
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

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
    fun decliningAnIncomingCallEndsItForTheCaller() {
        val ben = logInWith("ben")
        val callId = ring(ben)
        start(callIntent(callId))
        click("Decline")
        until { ben.calls.callSignals.replayCache.firstOrNull { it.callId == callId && it.type == CallSignal.Type.REJECT } }
        until { ben.state.takeIf { it == CallState.Ended } }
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

    private fun await(matcher: SemanticsMatcher) =
        compose.waitUntil(30_000L) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /** Waits for [block] to give a value, kicking every user's message polling meanwhile. */
    private fun <T> until(block: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000L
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
