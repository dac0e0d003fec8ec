/*
 * Runs two app users in one process against a local home server and checks that a call between
 * them rings, connects, ends on either side and recovers after an ICE disconnect. Each Phone wires
 * a call repository, a media session and a call manager around one AppUser. pair makes the two
 * users contacts of each other and opens their sockets, and the ring and answered helpers drive
 * the offer and the answer, polling until each expected state appears. All work runs on one IO
 * scope; tearDown cancels it before releasing sessions, sockets, databases and the server.
 */
package app.call

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.federation.DomainResolver
import app.federation.FederationClient
import app.federation.ServerPrefs
import app.tor.TorManager
import app.tor2.ProxiedClientProvider
import app.webrtc.CallSession
import app.webrtc.ConnectionState
import app.webrtc.PeerConnectionObserver
import app.webrtc.SdpNegotiator
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.data.DeletedContactsStore
import com.tortara.app.data.PlainPrefsKvStore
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
import com.tortara.app.data.repository.await
import com.tortara.app.domain.model.CallSignal
import com.tortara.app.service.CallSounds
import com.tortara.app.service.NotificationHelper
import com.tortara.app.ui.viewmodel.CallStrings
import com.tortara.app.ui.viewmodel.PlatformHooks
import host.keystore.HostAndroidKeyStore
import java.io.File
import java.util.Collections
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.webrtc.PeerConnection

/** Two app users calling each other through the backend stand-in and the org.webrtc stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CallManagerTest {
    private val app: Context = ApplicationProvider.getApplicationContext()
    /**
     * The keystore is installed inside this initializer so it comes before the SecureKeyStorage
     * handed to the server. JUnit builds a fresh instance per test, so each test gets its own
     * server.
     */
    private val server = run { HostAndroidKeyStore.install(); LocalHomeServer(app, SecureKeyStorage(app)) }
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Every Phone made by pair is recorded here so tearDown can release it.
     */
    private val phones = mutableListOf<Phone>()

    /** Plays nothing; keeps the names of the tones asked for. */
    private class Tones : CallSounds {
        // Tones are recorded from IO threads while the test thread checks them with `in`, so the
        // list is synchronized.
        val played: MutableList<String> = Collections.synchronizedList(mutableListOf())
        override fun startRingbackTone() { played += "ringback" }
        override fun stopRingbackTone() = Unit
        override fun playBusyTone() { played += "busy" }
        override fun playConnectedTone() { played += "connected" }
        override fun playCallEndedTone() { played += "ended" }
        override fun stopAll() = Unit
        override fun startIncomingCallSound() { played += "incoming" }
        override fun stopIncomingCallSound() = Unit
        override fun release() = Unit
    }

    /**
     * Every platform call is a no-op and IP hiding is off, so the calls go through without any
     * device services.
     */
    private object Hooks : PlatformHooks {
        override fun hideIpInCallsEnabled() = false
        override fun setupAudioForCall(video: Boolean) = Unit
        override fun restoreAudioSettings() = Unit
        override fun onPeerConnectionReady() = Unit
        override fun onSessionCleanup() = Unit
        override fun startCallForegroundService(callId: String, userId: String, video: Boolean, incoming: Boolean) = Unit
        override fun stopCallForegroundService() = Unit
        override fun switchToWaitingCall(waitingCall: WaitingCall) = Unit
    }

    /**
     * Fixed texts keep any error message the manager produces predictable.
     */
    private object Strings : CallStrings {
        override fun errSecureConnection() = "secure connection"
        override fun errNoConnection() = "no connection"
        override fun errConnectionFailed() = "connection failed"
        override fun errSecureCall(detail: String) = "secure call: $detail"
        override fun errTimeout() = "timeout"
    }

    /** One app user with its call repository, media session and call manager. */
    private inner class Phone(nick: String) {
        val user = AppUser(app, server, scope, nick)
        val tones = Tones()
        /**
         * The call history file is named after the nick, for example "ann-calls.json", so the two
         * phones never share one.
         */
        val calls = CallRepositoryImpl(user.socket, user.encryption, user.storage,
            UserApi(user.ktor, BASE), AnonDirectoryApi(user.ktor, BASE), RendezvousApi(user.ktor, BASE),
            NotificationHelper(user.context, user.settings), user.db.userDao(), File(app.filesDir, "$nick-calls.json").path, tones)
        val session = CallSession(user.context)
        /**
         * The negotiator wraps the same session the Phone holds, so the test sees the connection
         * state the manager acts on.
         */
        val manager = CallManager(scope, SdpNegotiator(session), tones, calls,
            UserRepositoryImpl(UserApi(user.ktor, BASE), AnonDirectoryApi(user.ktor, BASE), user.db.userDao(), user.storage,
                DomainResolver(server.homeServer, FederationClient(ProxiedClientProvider(TorManager(user.context, user.storage)))),
                ServerPrefs(PlainPrefsKvStore(user.context, "typex_peer_home")), object : AvatarReader {
                    override fun mimeType(ref: String): String? = null
                    override suspend fun readBytes(ref: String): ByteArray? = null
                }),
            ContactRepositoryImpl(user.db.contactDao(), user.db.userDao(), user.storage, DeletedContactsStore(user.context)),
            WebRtcApi(user.ktor, BASE), user.storage, { emptyList() }, Strings, Hooks)
        /**
         * A getter, so each read returns the current call state rather than one taken at
         * construction.
         */
        val state get() = manager.callState.value
    }

    /** Two contacts with their message repositories (which carry the call signals) running. */
    private suspend fun pair(): Pair<Phone, Phone> {
        // Each Phone is registered right after it is built, so tearDown can release it even if a
        // later step fails.
        val a = Phone("ann").also { phones += it }
        val b = Phone("ben").also { phones += it }
        a.user.addContact(b.user)
        b.user.addContact(a.user)
        a.user.repo.connectWebSocket()
        b.user.repo.connectWebSocket()
        return a to b
    }

    /**
     * Passes the block to await with both users. The block returns null until its condition holds,
     * which is why callers wrap their checks in takeIf.
     */
    private suspend fun <T> Pair<Phone, Phone>.until(block: suspend () -> T?): T = await(first.user, second.user, block = block)

    /** [a] calls [b]; [b]'s repository gets the offer and [b]'s manager rings. */
    private suspend fun Pair<Phone, Phone>.ring(video: Boolean): String {
        val (a, b) = this
        val callId = UUID.randomUUID().toString()
        // The last argument is false on the caller and true on the callee.
        a.manager.connect(callId, b.user.id, video, false)
        // The replay cache holds the offer even if it arrived before this wait started, and
        // matching on the call id ignores any other offer.
        val offer = until { b.calls.incomingCalls.replayCache.firstOrNull { it.callId == callId } }
        assertEquals(CallSignal.Type.OFFER to a.user.id, offer.type to offer.fromUserId)
        // An SDP body starts with its version line "v=0", so this shows a real session description
        // was carried.
        assertTrue(offer.sdp.orEmpty().startsWith("v=0"))
        b.manager.connect(callId, a.user.id, video, true)
        until { b.state.takeIf { it == CallState.Incoming } }
        return callId
    }

    private suspend fun Pair<Phone, Phone>.answered(video: Boolean) {
        ring(video)
        second.manager.acceptCall()
        // Both phones must read Connected in the same poll.
        until { true.takeIf { first.state == CallState.Connected && second.state == CallState.Connected } }
    }

    @After
    fun tearDown() {
        // The scope is cancelled first, so no coroutine touches a session, socket or database
        // while it is being closed.
        scope.cancel()
        phones.forEach { it.session.dispose(); it.user.socket.disconnect(); it.user.db.close() }
        server.stop()
    }

    @Test
    fun answeredCallConnectsBothAndEndsForTheCalleeWhenTheCallerHangsUp() = runBlocking {
        val call = pair()
        call.answered(video = false)
        assertTrue("connected" in call.first.tones.played)

        call.first.manager.endCall()
        call.until { call.second.state.takeIf { it == CallState.Ended } }
        // The trailing Unit makes runBlocking return Unit, as a JUnit test method must return
        // void.
        Unit
    }

    @Test
    fun declinedCallEndsOnTheCallerWithTheBusyTone() = runBlocking {
        val call = pair()
        call.ring(video = false)
        call.second.manager.rejectCall()
        call.until { call.first.state.takeIf { it == CallState.Ended } }
        // The busy tone is checked only after the caller has reached Ended.
        assertTrue("busy" in call.first.tones.played)
    }

    @Test
    fun iceRestartAfterDisconnectReconnects() = runBlocking {
        val call = pair()
        call.answered(video = true)
        val a = call.first
        // The library reports the network drop through the app's observer.
        PeerConnectionObserver(a.session).onIceConnectionChange(PeerConnection.IceConnectionState.DISCONNECTED)
        // The observer updates the connection state at once, before any restart has begun.
        assertEquals(ConnectionState.DISCONNECTED, a.session.connectionState.value)
        // Recovery means both the media connection and the call state are back on the caller, and
        // the callee must still be Connected afterwards.
        call.until { true.takeIf { a.session.connectionState.value == ConnectionState.CONNECTED && a.state == CallState.Connected } }
        assertEquals(CallState.Connected, call.second.state)
    }
}
