/*
 * Coordinates one call session: it keeps call state, mute, video, earpiece and peer-key flags as
 * StateFlows, and passes itself to package helpers (collectors, connector, actions) that read and
 * write its internal fields. The init block launches collectors that map the media session's
 * connection state onto CallState, forward local ICE candidates to the repository, and track
 * remote video. connect stores the call id, peer and video choice before starting the connector
 * and a timeout watcher. handleSignal then applies incoming offers, answers, candidates, accepts
 * and hangups. resetSession cancels the call's jobs, ends the call remotely at most once, disposes
 * media and clears per-call flags.
 */
package app.call

import app.webrtc.CallMediaEngine
import app.webrtc.CallSessionDescription
import app.webrtc.ConnectionState
import app.webrtc.IceServer2
import webrtc.MediaControlEvent
import app.webrtc.SdpKind
import app.webrtc.SdpNegotiator
import app.webrtc.SdpObserverAdapter
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.data.remote.api.WebRtcApi
import com.tortara.app.data.remote.dto.IceServerDto
import com.tortara.app.domain.model.CallSignal
import com.tortara.app.domain.model.IceCandidate
import com.tortara.app.domain.repository.CallRepository
import com.tortara.app.domain.repository.ContactRepository
import com.tortara.app.domain.repository.UserRepository
import com.tortara.app.domain.model.User
import com.tortara.app.service.CallSounds
import com.tortara.app.ui.viewmodel.CallStrings
import com.tortara.app.ui.viewmodel.PlatformHooks
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.datetime.Clock
import java.util.concurrent.atomic.AtomicBoolean
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

/**
 * Most dependencies and state are internal so that the package's helper classes, which receive
 * this manager, can use them directly.
 */
class CallManager(
    internal val scope: CoroutineScope,
    internal val mediaEngine: CallMediaEngine,
    internal val soundManager: CallSounds,
    internal val callRepository: CallRepository,
    internal val userRepository: UserRepository,
    internal val contactRepository: ContactRepository,
    private val webRtcApi: WebRtcApi,
    internal val secureKeyStorage: SecureKeyStorage,
    private val iceServerProvider: DirectoryIce,
    internal val callStrings: CallStrings,
    internal val platformHooks: PlatformHooks,
) {
    /**
     * Written both by helpers and by the session-state collector in init; it starts at Idle.
     */
    internal val callStateHolder = MutableStateFlow<CallState>(CallState.Idle)
    val callState: StateFlow<CallState> = callStateHolder.asStateFlow()

    private val _otherUsername = MutableStateFlow<String?>(null)
    val otherUsername: StateFlow<String?> = _otherUsername.asStateFlow()

    private val _callError = MutableStateFlow<String?>(null)
    val callError: StateFlow<String?> = _callError.asStateFlow()

    internal val durationHolder = MutableStateFlow(0L)
    val callDuration: StateFlow<Long> = durationHolder.asStateFlow()

    private val _isMicMuted = MutableStateFlow(false)
    val isMicMuted: StateFlow<Boolean> = _isMicMuted.asStateFlow()

    /**
     * Starts true, and enableLocalVideo returns early while it is true, so enabling only proceeds
     * after something has set it to false.
     */
    private val _isLocalVideoAvailable = MutableStateFlow(true)
    val isLocalVideoAvailable: StateFlow<Boolean> = _isLocalVideoAvailable.asStateFlow()

    private val _isRemoteVideoAvailable = MutableStateFlow(false)
    val isRemoteVideoAvailable: StateFlow<Boolean> = _isRemoteVideoAvailable.asStateFlow()

    private var connectJob: Job? = null
    /**
     * Read once at construction: any speaker volume other than 1.0f counts as earpiece, e.g. 0.5f
     * gives true and 1.0f gives false.
     */
    private val _isEarpiece = MutableStateFlow((mediaEngine as SdpNegotiator).session.speakerVolume != 1.0f)
    val isEarpiece: StateFlow<Boolean> = _isEarpiece.asStateFlow()

    /**
     * Becomes true as soon as any handled signal reports a changed peer key; resetSession does not
     * touch it.
     */
    private val _peerKeyChangedDuringCall = MutableStateFlow(false)
    val peerKeyChangedDuringCall: StateFlow<Boolean> = _peerKeyChangedDuringCall.asStateFlow()

    /**
     * An empty id means no call: ICE candidates are not forwarded, and finishCall and resetSession
     * skip the repository while it is empty.
     */
    internal var callId: String = ""
    internal var remoteUserId: String = ""

    internal val audioOnlyMode = atomic(false)
    private val localVideoActive = atomic(false)
    private val videoToggleInProgress = atomic(false)
    private val offerSent = atomic(false)
    /**
     * Until this is true, offers that arrive before the call is Connected are ignored by
     * handleSignal.
     */
    internal val isInitialized = atomic(false)
    /**
     * Cleared by compareAndSet in handleSignal, so when an offer arrives after an answer was
     * requested, the answer is created exactly once.
     */
    internal val answerRequested = atomic(false)
    private val connectInProgress = atomic(false)

    /**
     * Required by enableLocalVideo; incoming offers while Connected switch it on or off.
     */
    var videoEnabled = false

    private var callStarted = false

    /**
     * Allows one renegotiation at a time. It is set before the coroutine that applies an offer or
     * renegotiates is launched, and cleared inside that coroutine once the call returns.
     */
    @Volatile
    internal var signalingInProgress = false

    // Set once the end of the call has been signalled, so it is not sent twice.
    @Volatile
    internal var stoppingAll = false

    /**
     * True once an offer received before Connected has been applied, so later ones are skipped;
     * resetSession sets it back to false.
     */
    @Volatile
    internal var hasHandledOffer = false

    /**
     * Set for any pre-connection offer signal that passes the isInitialized check, even one with
     * an empty SDP.
     */
    internal var receivedOffer = false

    private var pendingAnswerJob: Job? = null

    /**
     * These jobs are assigned outside this class or in startRingTimeout; resetSession cancels all
     * of them.
     */
    internal var ringTimeoutJob: Job? = null
    internal var reconnectJob: Job? = null
    internal var durationJob: Job? = null
    internal var offerRetryJob: Job? = null

    // Set once per call: media started for the outgoing call / for the answer, the answer made,
    // the duration timer running.
    internal val cleanupFlag = AtomicBoolean(false)
    internal val cameraFlag = AtomicBoolean(false)
    internal val reconnectFlag = AtomicBoolean(false)
    internal val callTimerStarted = AtomicBoolean(false)

    /** The peer of the call, once loaded (LoadUserAction). */
    internal val errorHolder = MutableStateFlow<User?>(null)

    /** A second call offered while this one is connected (CallSignalCollector). */
    internal val pendingDescriptionHolder = MutableStateFlow<WaitingCall?>(null)

    // TURN-only servers first when forced; otherwise the nearest static servers plus the API's list.
    internal suspend fun loadIceServers(forceTurn: Boolean): IceConfig {
        // A TURN-only config is returned only when the request succeeds, reports success and lists
        // at least one server. Any other outcome, including an exception, falls through to the
        // mixed list.
        if (forceTurn) {
            try {
                val response = webRtcApi.getTurnOnlyConfig()
                if (response.isSuccessful && (response.body()?.success == true)) {
                    val turnServers = response.body()?.turnServers ?: emptyList()
                    if (turnServers.isNotEmpty()) {
                        // The second argument is true only on this path.
                        return IceConfig(toRtcIceServers(turnServers), true)
                    }
                }
            } catch (e: Exception) {
                // ignore and fall back
            }
        }

        // Any Throwable from the static provider gives an empty list, so the API list may end up
        // being the only source.
        val staticList = try {
            iceServerProvider.iceServersNearestFirst()
        } catch (e: Throwable) {
            emptyList()
        }

        try {
            val response = webRtcApi.getIceServers()
            if (response.isSuccessful && (response.body()?.success == true)) {
                val remote = response.body()?.getAllIceServers() ?: emptyList()
                // Static servers come first. Each API entry with several URLs becomes one server
                // per URL: static [A] plus one entry with urls u1 and u2 gives [A, u1, u2].
                val mapped = staticList + toRtcIceServers(remote)
                if (mapped.isNotEmpty()) return IceConfig(mapped, false)
            } else {
                response.code()
            }
            // Reached when the API reports failure, or succeeds with both lists empty; the static
            // list returned here may itself be empty.
            return IceConfig(staticList, false)
        } catch (e: Exception) {
            return IceConfig(staticList, false)
        }
    }

    private suspend fun resolveIceServers(forceTurn: Boolean): IceConfig {
        val nowMs = Clock.System.now().toEpochMilliseconds()
        val cached = if (forceTurn) cachedPrimaryIceServers else cachedFallbackIceServers
        val cachedAt = if (forceTurn) cachedPrimaryIceServersTime else cachedFallbackIceServersTime
        if (cached != null && cached.servers.isNotEmpty() && nowMs - cachedAt < ICE_TTL_MS) {
            return cached
        }

        val config = withContext(NonCancellable) { loadIceServers(forceTurn) }
        if (config.servers.isNotEmpty()) {
            if (forceTurn) {
                cachedPrimaryIceServers = config
                cachedPrimaryIceServersTime = nowMs
            } else {
                cachedFallbackIceServers = config
                cachedFallbackIceServersTime = nowMs
            }
        } else {
            cached?.let { return it }
        }
        return config
    }

    /**
     * Stops the ringback once the state leaves Outgoing, with no time limit. If the state is
     * already something else, first returns at once and the tone stops immediately. A new call
     * replaces any earlier wait.
     */
    internal fun startRingTimeout() {
        ringTimeoutJob?.cancel()
        ringTimeoutJob = scope.launch {
            callState.first { it != CallState.Outgoing }
            soundManager.stopRingbackTone()
        }
    }

    /**
     * Every collector runs in scope, so each one lives until scope is cancelled.
     */
    init {
        scope.launch {
            CallSignalObserver(this@CallManager).observe()
        }
        scope.launch { ConnectionStateCollector(this@CallManager).run() }
        scope.launch { CallStateCollector(this@CallManager).run() }
        scope.launch { CallEventCollector(this@CallManager).run() }
        scope.launch {
            (mediaEngine as SdpNegotiator).session.state.collect { state ->
                callStateHolder.value = when (state) {
                    ConnectionState.CONNECTING -> CallState.Connecting
                    ConnectionState.CONNECTED -> CallState.Connected
                    ConnectionState.ERROR -> callStateHolder.value
                    // A transport failure becomes an Error only before the call is up, from
                    // Connecting, Outgoing or Incoming. Once the call is Connected it leaves the
                    // state unchanged.
                    ConnectionState.TRANSPORT_FAILED -> when (callStateHolder.value) {
                        CallState.Connecting, CallState.Outgoing, CallState.Incoming -> Error(
                            callStrings.errSecureConnection()
                        )
                        else -> callStateHolder.value
                    }
                    ConnectionState.DISCONNECTED, ConnectionState.RECONNECTING -> CallState.Reconnecting
                    ConnectionState.NEW, ConnectionState.CHECKING, ConnectionState.FAILED -> callStateHolder.value
                    ConnectionState.CLOSED -> callStateHolder.value
                }
            }
        }
        scope.launch {
            (mediaEngine as SdpNegotiator).session.iceCandidates.collect { candidate ->
                if (callId.isNotEmpty()) {
                    callRepository.sendIceCandidate(callId, candidate.sdp, candidate.sdpMid, candidate.sdpMLineIndex)
                }
            }
        }
        scope.launch {
            (mediaEngine as SdpNegotiator).session.remoteVideoTrack.collect { track ->
                _isRemoteVideoAvailable.value = track != null
            }
        }
        scope.launch {
            (mediaEngine as SdpNegotiator).session.mediaEvents.collect { event ->
                when (event) {
                    is MediaControlEvent.RemoteVideoEnabled -> _isRemoteVideoAvailable.value = true
                    is MediaControlEvent.RemoteVideoDisabled -> _isRemoteVideoAvailable.value = false
                    is MediaControlEvent.Reset -> {
                        // A Reset event clears only the mute flag here.
                        _isMicMuted.value = false
                    }
                    else -> Unit
                }
            }
        }
    }

    fun resetSession() {
        val ongoingCallId = callId
        // The remote end is sent at most once per stoppingAll cycle. It runs on a new
        // Default-dispatcher scope, so cancelling scope does not stop it.
        if (ongoingCallId.isNotEmpty() && !stoppingAll) {
            stoppingAll = true
            CoroutineScope(Dispatchers.Default).launch {
                withContext(Dispatchers.IO) {
                    callRepository.endCall(ongoingCallId)
                }
            }
        }
        // The connect job and its child timeout watcher are cancelled together.
        connectJob?.cancel()
        connectJob = null
        connectInProgress.value = false
        _callError.value = null
        reconnectJob?.cancel()
        reconnectJob = null
        ringTimeoutJob?.cancel()
        ringTimeoutJob = null
        durationJob?.cancel()
        offerRetryJob?.cancel()

        soundManager.stopAll()
        (mediaEngine as SdpNegotiator).session.dispose()

        platformHooks.stopCallForegroundService()

        platformHooks.restoreAudioSettings()
        platformHooks.onSessionCleanup()

        pendingAnswerJob?.cancel()
        pendingAnswerJob = null

        // Clears the per-call flags so the next connect starts from false for each of them;
        // callId, videoEnabled and stoppingAll are left as they are.
        audioOnlyMode.value = false
        localVideoActive.value = false
        videoToggleInProgress.value = false
        offerSent.value = false
        connectInProgress.value = false
        hasHandledOffer = false
    }

    fun enableLocalVideo() {
        // Each failed precondition returns silently: video must be allowed, local video currently
        // unavailable, no signaling running, and the negotiator stable.
        if (!videoEnabled) return
        if (_isLocalVideoAvailable.value) return
        if (signalingInProgress) return
        if (!(mediaEngine as SdpNegotiator).isStable()) return

        // Flags are set before the coroutine starts, so a second call made meanwhile returns at
        // the signaling check.
        signalingInProgress = true
        _isLocalVideoAvailable.value = true
        callRepository.setCallVideo(callId, true)

        scope.launch {
            (mediaEngine as SdpNegotiator).session.renegotiate()
            signalingInProgress = false
        }
    }

    fun finishCall() {
        // Ended is published first, then the repository is told the call finished. resetSession
        // also ends the call through endCall unless stoppingAll is already set.
        pendingAnswerJob?.cancel()
        pendingAnswerJob = null
        callStateHolder.value = CallState.Ended
        if (callId.isNotEmpty()) {
            callRepository.markCallFinished(callId)
        }
        scope.launch {
            resetSession()
        }
    }

    /** Sets up the call with [userId] and starts it: rings an incoming one, dials an outgoing one. */
    fun connect(callId: String, userId: String, video: Boolean, incoming: Boolean) {
        // The id and peer are stored before any coroutine starts, so the ICE collector and
        // handleSignal can already use them.
        this.callId = callId
        remoteUserId = userId
        videoEnabled = video
        connectJob = scope.launch {
            // The watcher is a child of connectJob, so resetSession's cancel of connectJob stops
            // both the watcher and the connector.
            launch { CallTimeoutWatcher(this@CallManager).run() }
            CallConnector(this@CallManager, callId, video, incoming, userId).run()
        }
    }

    /**
     * Each public action builds a fresh helper on this manager; acceptCall and endCall also
     * receive scope.
     */
    suspend fun acceptCall() = AnswerCallAction(this).run(scope)

    suspend fun rejectCall() = RejectCallAction(this).run()

    suspend fun endCall() = EndCallAndCleanup(this).run(scope)

    internal suspend fun bootstrapOutgoingCall() = CallInitiator(this).run()

    internal suspend fun runCallTimer() = CallDurationTimer(this).run()

    internal suspend fun retryOffer(desc: CallSessionDescription) = CallOfferLoop(this, desc).run()

    // Signals arrive from the signal collector and from the connector's pass over cached ones, on
    // different threads; one at a time, so a cached offer seen by both is applied once.
    @Synchronized
    fun handleSignal(signal: CallSignal) {
        if (signal.peerKeyChanged) {
            // This flag is never cleared here, so one report keeps it true for the rest of the
            // call.
            _peerKeyChangedDuringCall.value = true
        }
        when (signal.type) {
            CallSignal.Type.OFFER -> {
                val current = callStateHolder.value
                // While Connected, offers are renegotiations, chosen by comparing the offer's
                // isVideo with videoEnabled. An audio offer while audio-only matches no branch and
                // is dropped.
                if (current == CallState.Connected) {
                    val offer = signal.sdp
                    // Offers that arrive during another renegotiation, or with no SDP, are
                    // dropped, not queued.
                    if (signalingInProgress || offer.isNullOrEmpty()) return
                    if (signal.isVideo && !videoEnabled) {
                        if (signalingInProgress) return
                        signalingInProgress = true
                        val hadPermission = _isLocalVideoAvailable.value && videoEnabled
                        videoEnabled = true
                        _isRemoteVideoAvailable.value = true
                        callRepository.setCallVideo(callId, true)
                        scope.launch {
                            (mediaEngine as SdpNegotiator).session.applyOffer(offer, hadPermission)
                            signalingInProgress = false
                        }
                    } else if (!signal.isVideo && videoEnabled) {
                        if (signalingInProgress) return
                        signalingInProgress = true
                        videoEnabled = false
                        _isRemoteVideoAvailable.value = false
                        mediaEngine.stopLocalCapture()
                        callRepository.setCallVideo(callId, false)
                        scope.launch {
                            (mediaEngine as SdpNegotiator).session.applyOffer(offer, false)
                            signalingInProgress = false
                        }
                    } else if (signal.isVideo && videoEnabled) {
                        // Already video but peer still sends offers — apply them
                        if (signalingInProgress) return
                        signalingInProgress = true
                        val localVideo = _isLocalVideoAvailable.value
                        scope.launch {
                            (mediaEngine as SdpNegotiator).session.applyOffer(offer, localVideo)
                            signalingInProgress = false
                        }
                    }
                } else {
                    // Before the connector has built the peer connection, it applies the cached offer itself.
                    if (!isInitialized.value) return
                    // Only the first usable offer before Connected is applied per session.
                    if (hasHandledOffer) return
                    val offer = signal.sdp
                    receivedOffer = true
                    // An empty offer leaves hasHandledOffer false, so a later offer with an SDP
                    // can still be applied.
                    if (offer.isNullOrEmpty()) {
                        hasHandledOffer = false
                        return
                    }
                    (mediaEngine as SdpNegotiator).applySessionDescription(SdpKind.OFFER, offer)
                    hasHandledOffer = true
                    // The answer is created here only if one was requested before this offer
                    // arrived.
                    if (answerRequested.compareAndSet(true, false)) {
                        scope.launch { (mediaEngine as SdpNegotiator).session.createAnswer() }
                    }
                }
            }

            CallSignal.Type.ANSWER -> {
                // Any pending answer job is cancelled whatever the answer holds.
                pendingAnswerJob?.cancel()
                val answer = signal.sdp
                // An empty answer fails the call: state Error, sounds stopped, busy tone played.
                if (answer.isNullOrEmpty()) {
                    callStateHolder.value = Error(callStrings.errSecureConnection())
                    soundManager.stopAll()
                    soundManager.playBusyTone()
                } else {
                    val state = callStateHolder.value
                    if (state == CallState.Connected) {
                        // Video renegotiation answer — apply without changing state
                        val session = (mediaEngine as SdpNegotiator).session
                        // With no peer connection the renegotiation answer is ignored.
                        val pc = session.peerConnection ?: return
                        val desc = SessionDescription(SessionDescription.Type.ANSWER, answer)
                        if (!desc.description.isNullOrEmpty()) {
                            // The answer is applied only while the connection is not STABLE, that
                            // is while a local offer is outstanding; a repeated answer after that
                            // is dropped.
                            if (pc.signalingState() != PeerConnection.SignalingState.STABLE) {
                                pc.setRemoteDescription(SdpObserverAdapter(session, 0), desc)
                            }
                        }
                    } else {
                        // Initial answer — transition to Connecting and apply. Connected is reached
                        // later, through the session state collector in init, so it must not be
                        // overwritten here.
                        callStateHolder.value = CallState.Connecting
                        (mediaEngine as SdpNegotiator).applySessionDescription(SdpKind.ANSWER, answer)
                    }
                }
            }

            CallSignal.Type.ICE_CANDIDATE -> {
                // A signal without a candidate payload is ignored.
                signal.iceCandidate?.let { ice ->
                    (mediaEngine as SdpNegotiator).addRemoteCandidate(
                        ice.candidate,
                        ice.sdpMid,
                        ice.sdpMLineIndex
                    )
                }
            }

            CallSignal.Type.HANGUP, CallSignal.Type.REJECT -> {
                // stoppingAll is set before resetSession, so a call the peer already ended or
                // rejected is not ended remotely again.
                stoppingAll = true
                soundManager.stopAll()
                soundManager.playBusyTone()
                callStateHolder.value = CallState.Ended
                resetSession()
            }

            CallSignal.Type.ACCEPTED -> {
                soundManager.stopRingbackTone()
                // Accepting moves the call to Connecting unless it is already Connected, which
                // must not be lowered, or Incoming.
                if (callStateHolder.value != CallState.Connected && callStateHolder.value != CallState.Incoming) {
                    callStateHolder.value = CallState.Connecting
                }
            }
        }
    }

    companion object {
        private const val ICE_TTL_MS = 4 * 60 * 1000L

        // ICE configs are cached per mode (TURN-only or mixed), shared by all instances.
        @Volatile private var cachedPrimaryIceServers: IceConfig? = null
        @Volatile private var cachedPrimaryIceServersTime: Long = 0L
        @Volatile private var cachedFallbackIceServers: IceConfig? = null
        @Volatile private var cachedFallbackIceServersTime: Long = 0L

        /**
         * Flattens servers by URL, copying each server's username and credential to every URL it
         * lists.
         */
        private fun toRtcIceServers(servers: List<IceServerDto>): List<IceServer2> =
            servers.flatMap { s -> s.urls.map { url -> IceServer2(url, s.username, s.credential) } }
    }
}
