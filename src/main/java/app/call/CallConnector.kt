/*
 * Sets up the WebRTC peer connection for one call and then starts either ringing or outgoing
 * setup. It first decides whether to ask for relay-only ICE, based on the IP-hiding setting, the
 * contact lookup and the peer key check. It then loads the ICE servers, clears buffered candidates
 * and creates the peer on the engine's session. If no peer is created, it shows an error, ends the
 * call and resets the session. Otherwise it sets up audio and, when isContact is true, replays
 * cached offers and candidates before ringing.
 */
package app.call

import app.webrtc.PeerConnectionObserver
import app.webrtc.SdpNegotiator
import com.tortara.app.domain.model.CallSignal
import kotlinx.coroutines.launch
import org.webrtc.PeerConnection

class CallConnector(
    private val callManager: CallManager,
    private val callId: String,
    private val video: Boolean,
    private val isContact: Boolean,
    private val contactId: String,
) {
    suspend fun run() {
        val hideIp = callManager.platformHooks.hideIpInCallsEnabled()
        // If the contact lookup throws, it counts as false, so isNotContact becomes true and the
        // call is pushed to relay-only.
        val isNotContact = !runCatching {
            callManager.contactRepository.isContact(contactId)
        }.getOrDefault(false)
        // If the key check throws, it counts as false, so a failing check does not force relay by
        // itself.
        val peerKeyChanged = runCatching {
            callManager.secureKeyStorage.isPeerKeyChanged(contactId)
        }.getOrDefault(false)
        // IP gizleme açıksa, kişi rehberde değilse ya da anahtarı değiştiyse yalnızca relay kullanılır
        val relayOnly = hideIp || isNotContact || peerKeyChanged

        // relayOnly is only a request. The transport type below follows the iceConfig.relayOnly
        // value that comes back.
        val iceConfig = callManager.loadIceServers(relayOnly)
        val engine = callManager.mediaEngine as SdpNegotiator
        // The username and password are set only when the server entry has them.
        val servers = iceConfig.servers.map { server ->
            val builder = PeerConnection.IceServer.builder(server.url)
            server.username?.let { builder.setUsername(it) }
            server.credential?.let { builder.setPassword(it) }
            builder.createIceServer()
        }
        // Clears under the list's lock, the same lock CallEventHandler takes before an ICE
        // restart, so the new peer starts with pending false and no buffered candidates.
        synchronized(engine.session.pendingCandidates) {
            engine.session.pending = false
            engine.session.pendingCandidates.clear()
        }
        val config = PeerConnection.RTCConfiguration(servers).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE
            iceTransportsType = if (iceConfig.relayOnly)
                PeerConnection.IceTransportsType.RELAY
            else
                PeerConnection.IceTransportsType.ALL
            bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
            rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
        }
        // peer is null if the factory is null or WebRTC fails to create the connection. That case
        // is handled just below.
        engine.session.peer = engine.session.factory?.createPeerConnection(
            config,
            PeerConnectionObserver(engine.session),
        )

        if (engine.session.peer == null) {
            callManager.soundManager.stopAll()
            callManager.callStateHolder.value =
                CallError(callManager.callStrings.errNoConnection())
            callManager.stoppingAll = true
            callManager.callRepository.endCall(callId)
            callManager.resetSession()
            return
        }

        callManager.isInitialized.value = true
        callManager.platformHooks.setupAudioForCall(video)
        if (!video) {
            engine.stopLocalCapture()
            callManager.audioOnlyMode.value = true
        }

        if (isContact) {
            val callRepo = callManager.callRepository
            // Any exception while replaying is swallowed, so setup still goes on to ringing.
            try {
                // Replays signals that arrived before the peer existed: offers first, then ICE
                // candidates. Both match callManager.callId rather than this connector's callId.
                for (signal in callRepo.incomingCalls.replayCache) {
                    if (signal.callId == callManager.callId && signal.type == CallSignal.Type.OFFER) {
                        callManager.handleSignal(signal)
                    }
                }
                for (signal in callRepo.callSignals.replayCache) {
                    if (signal.callId == callManager.callId && signal.type == CallSignal.Type.ICE_CANDIDATE) {
                        callManager.handleSignal(signal)
                    }
                }
            } catch (_: Exception) {
            }
        }

        callManager.platformHooks.onPeerConnectionReady()

        // The foreground service is started only when isContact is false.
        if (!isContact) {
            callManager.platformHooks.startCallForegroundService(
                callId,
                contactId,
                video,
                isContact,
            )
        }

        if (isContact) {
            callManager.callStateHolder.value = CallState.Incoming
            callManager.soundManager.startIncomingCallSound()
            callManager.startRingTimeout()
        } else {
            // Bootstrap runs in the manager's scope, so run() returns without waiting for it.
            callManager.scope.launch {
                callManager.bootstrapOutgoingCall()
            }
        }
    }
}
