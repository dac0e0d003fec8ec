package com.tortara.app.ui.viewmodel

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.call.CallManager
import app.call.CallState
import app.call.DirectoryIce
import app.call.EndCallAction
import app.call.LoadUserAction
import app.call.RejectCallRetry
import app.call.WaitingCall
import app.federation.FederationRepository
import app.media.StringProvider
import app.tor.TorManager
import app.tor.TorStatus
import app.webrtc.CallMediaEngine
import app.webrtc.CallSession
import app.webrtc.IceServer2
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.data.remote.api.WebRtcApi
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.domain.model.Contact
import com.tortara.app.domain.model.User
import com.tortara.app.domain.repository.CallRepository
import com.tortara.app.domain.repository.ChatRepository
import com.tortara.app.domain.repository.ContactRepository
import com.tortara.app.domain.repository.UserRepository
import com.tortara.app.service.CallService
import com.tortara.app.service.CallSoundManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

/**
 * The 1:1 call screen's view model. It owns one CallManager per call (a new one for a waiting
 * call it switches to) and is the platform side the manager asks for audio routing, the call
 * foreground service, error texts and the directory's ICE servers.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class CallViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val strings: StringProvider,
    private val userRepository: UserRepository,
    private val callRepository: CallRepository,
    private val contactRepository: ContactRepository,
    private val webRtcManager: CallSession,
    private val callMediaEngine: CallMediaEngine,
    private val callSoundManager: CallSoundManager,
    private val webRtcApi: WebRtcApi,
    private val secureKeyStorage: SecureKeyStorage,
    private val groupRepository: GroupRepositoryImpl,
    private val chatRepository: ChatRepository,
    private val serverDirectory: FederationRepository,
    private val torManager: TorManager,
) : ViewModel(), PlatformHooks, CallStrings {

    private val audioManager = context.getSystemService(AudioManager::class.java)
    private val prefs = context.getSharedPreferences("typex_settings", Context.MODE_PRIVATE)

    /** Static servers from the federation directory, in its order (fastest first once probed). */
    private val directoryIce = DirectoryIce {
        serverDirectory.servers.flatMap { s ->
            s.stun.map { IceServer2(it, null, null) } + s.turn.map { IceServer2(it, s.turnUsername, s.turnCredential) }
        }
    }

    private val _isMuted = MutableStateFlow(false)
    val isMuted: StateFlow<Boolean> = _isMuted.asStateFlow()

    private val _isSpeakerOn = MutableStateFlow(false)
    val isSpeakerOn: StateFlow<Boolean> = _isSpeakerOn.asStateFlow()

    private val _isVideoEnabled = MutableStateFlow(false)
    val isVideoEnabled: StateFlow<Boolean> = _isVideoEnabled.asStateFlow()

    private val _isVoiceCloak = MutableStateFlow(prefs.getBoolean("voice_cloak", false))
    val isVoiceCloak: StateFlow<Boolean> = _isVoiceCloak.asStateFlow()

    private val _isVideoCall = MutableStateFlow(false)
    val isVideoCall: StateFlow<Boolean> = _isVideoCall.asStateFlow()

    private var managerScope = CoroutineScope(SupervisorJob(viewModelScope.coroutineContext[Job]) + Dispatchers.Default)
    private val managerHolder = MutableStateFlow(newManager())
    private val manager: CallManager get() = managerHolder.value

    private fun newManager() = CallManager(
        managerScope, callMediaEngine, callSoundManager, callRepository, userRepository, contactRepository,
        webRtcApi, secureKeyStorage, directoryIce, this, this,
    )

    val callState: StateFlow<CallState> = managerHolder.flatMapLatest { it.callState }
        .stateIn(viewModelScope, SharingStarted.Eagerly, CallState.Idle)
    val otherUser: StateFlow<User?> = managerHolder.flatMapLatest { it.errorHolder }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val callDuration: StateFlow<Long> = managerHolder.flatMapLatest { it.callDuration }
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0L)
    val waitingCall: StateFlow<WaitingCall?> = managerHolder.flatMapLatest { it.pendingDescriptionHolder }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val peerKeyChanged: StateFlow<Boolean> = managerHolder.flatMapLatest { it.peerKeyChangedDuringCall }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)
    val remoteVideoTrack: StateFlow<VideoTrack?> = webRtcManager.remoteVideoTrack.asStateFlow()

    /** Calls go over relays while Tor is connected or relay-only calls are on. */
    val torForcesRelay: StateFlow<Boolean> = torManager.status.map { it is TorStatus.Connected || hideIpInCallsEnabled() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** Contacts that can be added to this call: all unblocked contacts except the peer. */
    val conferenceContacts: StateFlow<List<Contact>> = combine(contactRepository.getContacts(), otherUser) { contacts, peer ->
        contacts.filter { !it.isBlocked && it.userId != peer?.id }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private var localRenderer: SurfaceViewRenderer? = null
    private var localSinkTrack: VideoTrack? = null
    private var remoteRenderer: SurfaceViewRenderer? = null
    private var remoteSinkJob: Job? = null
    private var initializedCallId: String? = null

    init {
        // The engine starts the camera track on its own (dialing, answering); the preview is
        // hooked up at the next state change after that.
        viewModelScope.launch { callState.collect { syncLocalSink() } }
    }

    /** Adds the local preview as a sink of the camera track once the call has one. */
    private fun syncLocalSink() {
        val renderer = localRenderer ?: return
        val track = webRtcManager.localTrack ?: return
        if (track === localSinkTrack) return
        track.addSink(renderer)
        localSinkTrack = track
    }

    /**
     * Starts the call once per callId: loads the peer, then rings (incoming) or dials (outgoing).
     * autoAnswer is acted on by the screen, which calls acceptCall / requestAutoAnswer itself.
     */
    fun initializeCall(callId: String, userId: String, isVideo: Boolean, isIncoming: Boolean, autoAnswer: Boolean) {
        if (initializedCallId == callId) return
        initializedCallId = callId
        _isVideoCall.value = isVideo
        _isVideoEnabled.value = isVideo
        _isSpeakerOn.value = isVideo
        val id = callId.ifEmpty { java.util.UUID.randomUUID().toString() }
        val m = manager
        viewModelScope.launch { LoadUserAction(m, userId).run(this) }
        m.connect(id, userId, isVideo, isIncoming)
    }

    /** The compiled screen's order: peer id, name, then incoming before video. */
    fun initCall(peerId: String, peerName: String, isIncoming: Boolean, isVideo: Boolean, autoAnswer: Boolean) =
        initializeCall(peerId, peerName, isVideo, isIncoming, autoAnswer)

    fun acceptCall() {
        val m = manager
        viewModelScope.launch {
            // The connector leaves Idle once the peer connection is set up; answering before that
            // would skip the media setup.
            m.callState.first { it != CallState.Idle }
            m.acceptCall()
        }
    }

    fun resumeCall() = acceptCall()

    fun requestAutoAnswer() = acceptCall()

    // Declining and hanging up run to the end even when the screen (and this view model) goes away
    // right after, so the peer is always told.
    fun declineCall() {
        val m = manager
        viewModelScope.launch(NonCancellable) { m.rejectCall() }
    }

    fun rejectCall() = declineCall()

    fun endCall() {
        val m = manager
        viewModelScope.launch(NonCancellable) { m.endCall() }
    }

    /** Called once the screen has seen Ended: clears the per-call screen state. */
    fun resetState() {
        initializedCallId = null
        _isMuted.value = false
        _isVideoEnabled.value = false
        _isVideoCall.value = false
        _isSpeakerOn.value = false
        manager.pendingDescriptionHolder.value = null
    }

    fun attachLocalRenderer(renderer: SurfaceViewRenderer) {
        localRenderer = renderer
        renderer.setMirror(true)
        localSinkTrack = null
        syncLocalSink()
    }

    fun attachRemoteRenderer(renderer: SurfaceViewRenderer) {
        remoteRenderer = renderer
        remoteSinkJob?.cancel()
        var current: VideoTrack? = null
        remoteSinkJob = viewModelScope.launch {
            webRtcManager.remoteVideoTrack.collect { track ->
                current?.removeSink(renderer)
                track?.addSink(renderer)
                current = track
            }
        }
    }

    fun initializeLocalVideo(renderer: SurfaceViewRenderer) = attachLocalRenderer(renderer)

    fun initializeRemoteVideo(renderer: SurfaceViewRenderer) = attachRemoteRenderer(renderer)

    fun releaseRenderers(local: SurfaceViewRenderer?, remote: SurfaceViewRenderer?) {
        remoteSinkJob?.cancel()
        remoteSinkJob = null
        local?.let { webRtcManager.localTrack?.removeSink(it); it.release() }
        localSinkTrack = null
        remote?.let { webRtcManager.remoteVideoTrack.value?.removeSink(it); it.release() }
        if (localRenderer === local) localRenderer = null
        if (remoteRenderer === remote) remoteRenderer = null
    }

    /** Ends the current call and takes the waiting one (switchToWaitingCall). */
    fun acceptWaitingCall() {
        val m = manager
        val waiting = m.pendingDescriptionHolder.value ?: return
        viewModelScope.launch { EndCallAction(m, waiting).run(this) }
    }

    fun answerWaitingCall() = acceptWaitingCall()

    fun declineWaitingCall() {
        val m = manager
        val waiting = m.pendingDescriptionHolder.value ?: return
        m.pendingDescriptionHolder.value = null
        viewModelScope.launch { RejectCallRetry(m, waiting).run() }
    }

    fun rejectWaitingCall() = declineWaitingCall()

    fun toggleMute() {
        _isMuted.value = !_isMuted.value
        audioManager?.isMicrophoneMute = _isMuted.value
    }

    fun toggleSpeaker() {
        _isSpeakerOn.value = !_isSpeakerOn.value
        @Suppress("DEPRECATION")
        audioManager?.isSpeakerphoneOn = _isSpeakerOn.value
    }

    fun toggleLoudspeaker() = toggleSpeaker()

    /** Camera on/off within a video call; in an audio call this upgrades to video. */
    fun toggleVideo() {
        if (!manager.videoEnabled) {
            upgradeToVideo()
        } else if (_isVideoEnabled.value) {
            callMediaEngine.stopLocalCapture()
            _isVideoEnabled.value = false
        } else {
            webRtcManager.startMedia(null, true)
            syncLocalSink()
            _isVideoEnabled.value = true
        }
    }

    /** Turns local video on and renegotiates the call as a video call. */
    fun upgradeToVideo() {
        val m = manager
        if (m.signalingInProgress || m.videoEnabled) return
        m.signalingInProgress = true
        m.videoEnabled = true
        _isVideoCall.value = true
        _isVideoEnabled.value = true
        callRepository.setCallVideo(m.callId, true)
        viewModelScope.launch {
            // renegotiate starts the camera, then offers it.
            webRtcManager.renegotiate()
            syncLocalSink()
            m.signalingInProgress = false
        }
    }

    fun startOutgoingVideoCall() = upgradeToVideo()

    /** Stops the camera and renegotiates the call as audio only. */
    fun downgradeToAudio() {
        val m = manager
        if (m.signalingInProgress || !m.videoEnabled) return
        m.videoEnabled = false
        _isVideoCall.value = false
        _isVideoEnabled.value = false
        callMediaEngine.stopLocalCapture()
        callRepository.setCallVideo(m.callId, false)
        callMediaEngine.createOffer()
    }

    fun switchCamera() {
        webRtcManager.videoCapturer?.switchCamera(null)
    }

    /** The same pitch cloak as conferences: playback volume factor 0.82 while on. */
    fun toggleVoiceCloak() {
        _isVoiceCloak.value = !_isVoiceCloak.value
        webRtcManager.speakerVolume = if (_isVoiceCloak.value) 0.82f else 1.0f
    }

    fun addConferenceContact(contact: Contact) = addParticipants(listOf(contact.userId))

    /** Invites the users to the active conference, if there is one. */
    fun addParticipants(userIds: List<String>) {
        viewModelScope.launch { userIds.forEach { groupRepository.inviteToConference(it) } }
    }

    // PlatformHooks

    override fun hideIpInCallsEnabled(): Boolean = prefs.getBoolean("relay_only_calls", true)

    override fun setupAudioForCall(video: Boolean) {
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
        @Suppress("DEPRECATION")
        audioManager?.isSpeakerphoneOn = video
        _isSpeakerOn.value = video
    }

    override fun restoreAudioSettings() {
        @Suppress("DEPRECATION")
        audioManager?.isSpeakerphoneOn = false
        audioManager?.isMicrophoneMute = false
        audioManager?.mode = AudioManager.MODE_NORMAL
    }

    override fun onPeerConnectionReady() {
        webRtcManager.speakerVolume = if (_isVoiceCloak.value) 0.82f else 1.0f
    }

    override fun onSessionCleanup() {
        _isMuted.value = false
        _isVideoEnabled.value = false
    }

    override fun startCallForegroundService(callId: String, userId: String, video: Boolean, incoming: Boolean) {
        val intent = Intent(context, CallService::class.java)
            .setAction(CallService.ACTION_START_CALL)
            .putExtra(CallService.EXTRA_CALL_ID, callId)
            .putExtra(CallService.EXTRA_FROM_USER_ID, userId)
            .putExtra(CallService.EXTRA_IS_VIDEO, video)
            .putExtra(CallService.EXTRA_IS_INCOMING, incoming)
        otherUser.value?.let { intent.putExtra(CallService.EXTRA_CALLER_NAME, it.displayName) }
        runCatching { context.startForegroundService(intent) }
    }

    override fun stopCallForegroundService() {
        runCatching {
            context.startService(Intent(context, CallService::class.java).setAction(CallService.ACTION_END_CALL))
        }
    }

    /** The current call has ended (EndCallAction); a fresh manager answers the waiting one. */
    override fun switchToWaitingCall(waitingCall: WaitingCall) {
        managerScope.cancel()
        managerScope = CoroutineScope(SupervisorJob(viewModelScope.coroutineContext[Job]) + Dispatchers.Default)
        managerHolder.value = newManager()
        initializedCallId = null
        initializeCall(waitingCall.callId, waitingCall.fromUserId, waitingCall.isVideo, true, true)
        acceptCall()
    }

    // CallStrings

    override fun errSecureConnection(): String = "Secure connection failed"

    override fun errNoConnection(): String = "No connection"

    override fun errConnectionFailed(): String = "Connection failed"

    override fun errSecureCall(detail: String): String = "Secure call failed: $detail"

    override fun errTimeout(): String = "No answer"

    override fun onCleared() {
        remoteSinkJob?.cancel()
        manager.resetSession()
        managerScope.cancel()
    }

    companion object {
        /** CallControlAction's default branch: any code outside 0..9 ends the call. */
        @JvmStatic
        fun performDefaultAction(viewModel: CallViewModel): Any {
            viewModel.endCall()
            return Unit
        }
    }
}
