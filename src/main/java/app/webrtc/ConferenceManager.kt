/*
 * Runs a mesh conference in which each remote peer gets its own PeerSession, stored in
 * peerConnections under its peer id. One PeerConnectionFactory is built lazily by initFactory,
 * which also creates the microphone track. createPeer calls initFactory itself if needed, but
 * startLocalVideo returns early until the factory exists. createPeer adds to a new connection only
 * the local audio and video tracks that exist at that moment. Outbound ICE and SDP events and the
 * participant and peer-state maps are exposed read-only, through flows backed by internal mutable
 * counterparts.
 */
package app.webrtc

import android.content.Context
import app.core.AudioRecordCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.JavaAudioDeviceModule
import java.util.concurrent.ConcurrentHashMap

/**
 * Mesh-архитектура: каждый участник соединяется напрямую с каждым.
 * Все медиа-треки создаются здесь
 * и добавляются во все PeerConnection при createPeer().
 */
class ConferenceManager(
    private val context: Context,
) {
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // ── WebRTC объекты ──────────────────────────────────────────────
    @Volatile private var peerConnectionFactory: PeerConnectionFactory? = null
    /**
     * Kept alongside the factory that was built with it in initFactory.
     */
    private var audioDeviceModule: JavaAudioDeviceModule? = null
    private var audioSource: AudioSource? = null
    /**
     * Created once in initFactory and added to every connection that createPeer builds afterwards.
     */
    var audioTrack: AudioTrack? = null
    private var videoSource: VideoSource? = null
    var videoTrack: VideoTrack? = null
    var cameraCapturer: CameraVideoCapturer? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    /**
     * One EGL context shared by the video encoder and decoder factories and by the capture
     * SurfaceTextureHelper.
     */
    val eglBase = EglBase.create()
    /**
     * One instance for the whole manager; its applyEcho is synchronized, so calls from different
     * threads never interleave on its shared buffer and phase.
     */
    val audioDelayLine = AudioDelayLine()
    /**
     * Volatile so that a write in initFactory is seen by reads on other threads. It is set from
     * the voice_cloak preference and stays 1f when that preference is off.
     */
    @Volatile var volume: Float = 1f

    // ── Настройки ───────────────────────────────────────────────────
    internal var useFrontCamera = true
    /**
     * Passed to each RTCConfiguration built in createPeer; it starts as an empty list.
     */
    private var iceServers = listOf<PeerConnection.IceServer>()

    // ── Хранилище ───────────────────────────────────────────────────
    val peerConnections = ConcurrentHashMap<String, PeerSession>()

    // ── Потоки событий ───────────────────────────────────────────────
    internal val _outboundIceEvents = MutableSharedFlow<OutboundIce>(extraBufferCapacity = 64)
    /**
     * extraBufferCapacity 64 lets emitters buffer up to 64 candidates ahead of slow collectors
     * before tryEmit fails or emit suspends.
     */
    val outboundIceEvents = _outboundIceEvents.asSharedFlow()

    /**
     * Larger buffer of 256 for offers and answers than for ICE candidates.
     */
    internal val _outboundSdpEvents = MutableSharedFlow<OutboundSdp>(extraBufferCapacity = 256)
    val outboundSdpEvents = _outboundSdpEvents.asSharedFlow()

    // ── Состояние ────────────────────────────────────────────────────
    internal val _participants = MutableStateFlow<Map<String, VideoTrack>>(emptyMap())
    /**
     * Maps a peer id to that peer's remote video track; removePeer drops the entry.
     */
    val participants = _participants.asStateFlow()

    internal val _peerStates = MutableStateFlow<Map<String, PeerState>>(emptyMap())
    /**
     * Maps a peer id to its PeerState; createPeer inserts NEW and removePeer removes the entry.
     */
    val peerStates = _peerStates.asStateFlow()

    // === Управление пирами ===
    fun createPeer(
        peerId: String,
        isInitiator: Boolean,
    ) {
        // A second call for the same peer is a no-op, so createPeer may be called repeatedly.
        if (peerConnections.containsKey(peerId)) return

        // Builds the factory on first use; if it is still null afterwards, no peer is created and
        // the call ends silently.
        val factory =
            peerConnectionFactory
                ?: run {
                    initFactory()
                    peerConnectionFactory ?: return
                }

        // The session receives !isInitiator, and it is also the PeerConnection.Observer passed to
        // createPeerConnection below.
        val session = PeerSession(this, peerId, !isInitiator)

        // Unified Plan, MAXBUNDLE and required RTCP mux put all media and RTCP on one transport.
        // GATHER_ONCE gathers candidates once instead of continuously, and ALL allows every
        // candidate type.
        val rtcConfig =
            PeerConnection.RTCConfiguration(iceServers).apply {
                sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
                continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE
                iceTransportsType = PeerConnection.IceTransportsType.ALL
                bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
                rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
            }

        // If the native side returns no connection, nothing is stored and no state is published.
        val pc =
            factory.createPeerConnection(rtcConfig, session) ?: run {
                peerId.take(8)
                return
            }

        // The connection is attached before the session is published in the map, so anyone who
        // finds the session also sees its connection.
        session.connection = pc
        // putIfAbsent closes the race with another createPeer between containsKey and here. The
        // loser closes its own session, and the stored one wins.
        if (peerConnections.putIfAbsent(peerId, session) != null) {
            runCatching { session.close() }
            return
        }

        // The peer appears in peerStates only after its session is stored.
        _peerStates.update { it + (peerId to PeerState.NEW) }

        // Both tracks join the same stream id. Each addTrack is wrapped on its own, so a failure
        // on audio still lets video be added.
        audioTrack?.let { track ->
            runCatching { pc.addTrack(track, listOf("conf_local_stream")) }
        }
        videoTrack?.let { track ->
            runCatching { pc.addTrack(track, listOf("conf_local_stream")) }
        }

        // Only the initiator starts negotiation here; the other side creates no offer in this
        // method.
        if (isInitiator) {
            session.createOffer(restart = false)
        }
    }

    // === Публичный API ===
    @Synchronized
    fun initFactory() {
        // @Synchronized together with this check means concurrent callers never build two
        // factories.
        if (peerConnectionFactory != null) return
        // The process-wide initialize must run before any factory is built; it does its work only
        // once.
        WebRtcInitializer.initialize(context)
        val prefs = context.getSharedPreferences("typex_settings", Context.MODE_PRIVATE)
        // Read at factory creation time, so changing the preference later does not alter volume
        // until a new manager initializes.
        volume = if (prefs.getBoolean("voice_cloak", false)) 0.82f else 1f
        // Hardware echo canceller and noise suppressor are turned off, and recorded microphone
        // data is handed to AudioRecordCallback, which gets this manager.
        val adm =
            JavaAudioDeviceModule
                .builder(context)
                .setUseHardwareAcousticEchoCanceler(false)
                .setUseHardwareNoiseSuppressor(false)
                .setAudioRecordDataCallback(AudioRecordCallback(this))
                .createAudioDeviceModule()
        audioDeviceModule = adm
        val factory =
            PeerConnectionFactory
                .builder()
                .setAudioDeviceModule(adm)
                .setVideoEncoderFactory(DefaultVideoEncoderFactory(eglBase.eglBaseContext, true, true))
                .setVideoDecoderFactory(DefaultVideoDecoderFactory(eglBase.eglBaseContext))
                .createPeerConnectionFactory()
        // The microphone track every peer gets in createPeer.
        audioSource = factory.createAudioSource(MediaConstraints()).also { audioTrack = factory.createAudioTrack("conf_audio0", it) }
        // The factory is published last, after the audio track exists. A thread that reads the
        // volatile field as non-null in createPeer therefore also sees audioTrack set.
        peerConnectionFactory = factory
    }

    fun startLocalVideo() {
        // Video needs the factory, so this does nothing before initFactory has run.
        val factory = peerConnectionFactory ?: return
        // An existing track means capture is already running, so a second call starts nothing.
        if (videoTrack != null) return

        val enumerator = Camera2Enumerator(context)
        // Picks the first camera facing the way useFrontCamera asks, or else the first camera at
        // all. With no cameras, the capturer is null and the method returns.
        val deviceName =
            enumerator.deviceNames.firstOrNull { name ->
                if (useFrontCamera) enumerator.isFrontFacing(name) else enumerator.isBackFacing(name)
            } ?: enumerator.deviceNames.firstOrNull()

        // No camera events handler is passed.
        val capturer = deviceName?.let { enumerator.createCapturer(it, null) } ?: return
        cameraCapturer = capturer

        // Capture frames become textures in the shared EGL context on a dedicated thread.
        val helper = SurfaceTextureHelper.create("ConfCaptureThread", eglBase.eglBaseContext)
        surfaceTextureHelper = helper

        val source = factory.createVideoSource(capturer.isScreencast)
        videoSource = source
        // The capturer must be initialized with the helper and the source's observer before
        // startCapture.
        capturer.initialize(helper, context, source.capturerObserver)

        val prefs = context.getSharedPreferences("typex_settings", Context.MODE_PRIVATE)
        // The frame rate is 24 when hq_video_h264 is on (its default is true) and 30 otherwise.
        val fps = if (prefs.getBoolean("hq_video_h264", true)) 24 else 30
        // Captures at 960x540. A failure here is swallowed, and the track below is still created.
        runCatching { capturer.startCapture(960, 540, fps) }

        val track =
            factory
                .createVideoTrack("conf_video0", source)
                .apply {
                    setEnabled(true)
                }
        // Stored so that createPeer adds it to peers created from now on; connections that already
        // exist don't get it from createPeer.
        videoTrack = track
    }

    /**
     * Stops the camera and frees what startLocalVideo made, once the conference ends; the next
     * one starts them afresh. eglBase stays: the factory's codecs share it for the manager's life.
     */
    fun stopLocalVideo() {
        // Capture is stopped before the capturer is disposed; stopCapture can throw
        // InterruptedException, which is swallowed.
        runCatching { cameraCapturer?.stopCapture() }
        cameraCapturer?.dispose()
        cameraCapturer = null
        // Frees things in order: the track before the source it uses, and the texture helper last,
        // after nothing feeds it.
        videoTrack?.dispose()
        videoTrack = null
        videoSource?.dispose()
        videoSource = null
        surfaceTextureHelper?.dispose()
        surfaceTextureHelper = null
    }

    /** Closes a peer that left and drops it from the states and participants. */
    fun removePeer(peerId: String) {
        // Only a session that was still stored is closed, and an error from close is ignored so
        // the flows are still cleaned up.
        peerConnections.remove(peerId)?.let { runCatching { it.close() } }
        // Both maps are updated even when no session existed, so calling this twice is harmless.
        _peerStates.update { it - peerId }
        _participants.update { it - peerId }
    }

    companion object
}
