/*
 * Owns the WebRTC media of one call: the factory built at construction, the peer connection (one
 * field behind three property names), the local audio and camera tracks, and the flows other
 * classes emit into and observe. startMedia creates each track only while it is null, so repeated
 * calls are cheap. renegotiate and createAnswer start SDP exchanges whose results go to
 * SdpObserverAdapter. dispose tears down the media and resets the state so the same instance can
 * serve the next call. SDP settings come from the same preferences file that setDarkTheme writes.
 */
package app.webrtc

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.JavaAudioDeviceModule
import webrtc.MediaControlEvent

/**
 * The media session of a 1:1 call: the factory, the peer connection (created by the call engine),
 * local tracks and the flows its observers feed. One per process (DI binding 44).
 */
class CallSession(private val context: Context) {
    /**
     * A SupervisorJob, so one failing child coroutine does not cancel the others. dispose cancels
     * only job, not this scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * One EGL context, shared by the encoder factory, the decoder factory and the capture
     * SurfaceTextureHelper.
     */
    private val eglBase = EglBase.create()

    /**
     * Null if creation throws; startMedia then returns at once and adds no media.
     */
    var factory: PeerConnectionFactory? = runCatching { createFactory() }.getOrNull()

    @Volatile
    var peer: PeerConnection? = null

    /**
     * peerConnection and connection are aliases of peer: writing either one replaces the single
     * connection.
     */
    var peerConnection: PeerConnection?
        get() = peer
        set(value) { peer = value }

    var connection: PeerConnection?
        get() = peer
        set(value) { peer = value }

    /** Remote candidates held until the remote description is set; also the lock for both. */
    val pendingCandidates: MutableList<IceCandidate> = mutableListOf()

    @Volatile
    var remoteDescriptionSet = false

    /**
     * An alias of remoteDescriptionSet.
     */
    var pending: Boolean
        get() = remoteDescriptionSet
        set(value) { remoteDescriptionSet = value }

    /**
     * Starts at NEW, and dispose sets it back to NEW.
     */
    val connectionState = MutableStateFlow(ConnectionState.NEW)
    val state: MutableStateFlow<ConnectionState> get() = connectionState

    /**
     * tryEmit succeeds without suspending until 64 candidates are waiting for a slow collector;
     * beyond that it returns false.
     */
    val iceCandidates = MutableSharedFlow<IceCandidate>(extraBufferCapacity = 64)
    val remoteVideoTrack = MutableStateFlow<VideoTrack?>(null)
    val mediaEvents = MutableSharedFlow<MediaControlEvent>(extraBufferCapacity = 8)

    val localDescriptions = MutableSharedFlow<SessionDescription>(extraBufferCapacity = 8)
    val descriptions: MutableSharedFlow<SessionDescription> get() = localDescriptions

    val errors = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val remoteErrors = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val eventSink = MutableSharedFlow<CallEvent>(extraBufferCapacity = 16)

    /** The stats polling loop, started once ICE connects. */
    var job: Job? = null

    @Volatile
    var speakerVolume: Float = 1f

    /** The voice cloak (as in conferences): each recorded buffer goes through it at [speakerVolume]. */
    private val cloak = AudioDelayLine()

    var videoCapturer: CameraVideoCapturer? = null
    var localTrack: VideoTrack? = null
    var captureEnabled = false

    private var audioSource: AudioSource? = null
    private var audioTrack: AudioTrack? = null
    private var videoSource: VideoSource? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null

    private val prefs get() = context.getSharedPreferences("typex_settings", Context.MODE_PRIVATE)

    private fun createFactory(): PeerConnectionFactory {
        WebRtcInitializer.initialize(context)
        // Each recorded buffer is passed to the cloak together with its channel count and the
        // current speakerVolume.
        val adm = JavaAudioDeviceModule.builder(context)
            .setAudioRecordDataCallback { _, channels, _, buffer -> cloak.applyEcho(buffer, channels, speakerVolume) }
            .createAudioDeviceModule()
        // The two true flags of DefaultVideoEncoderFactory enable the Intel VP8 encoder and the
        // H264 high profile.
        return PeerConnectionFactory.builder()
            .setAudioDeviceModule(adm)
            .setVideoEncoderFactory(DefaultVideoEncoderFactory(eglBase.eglBaseContext, true, true))
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(eglBase.eglBaseContext))
            .createPeerConnectionFactory()
    }

    /**
     * Adds the microphone track to the peer connection (once per call) and, with `video`, the camera
     * track, starting capture; `renderer` (if any) shows the local video.
     */
    fun startMedia(renderer: SurfaceViewRenderer?, video: Boolean) {
        val factory = factory ?: return
        val pc = peer
        // Checked so that repeated calls, from startAudio or renegotiate, create the microphone
        // track only once per call; dispose nulls it again.
        if (audioTrack == null) {
            val source = factory.createAudioSource(MediaConstraints())
            audioSource = source
            audioTrack = factory.createAudioTrack("audio0", source).also { pc?.addTrack(it, listOf("local_stream")) }
        }
        // Audio-only calls stop here.
        if (!video) return
        if (localTrack == null) {
            val enumerator = Camera2Enumerator(context)
            // The front camera comes first, else the first camera listed. With no camera at all,
            // the method returns and the call stays audio-only.
            val deviceName = enumerator.deviceNames.firstOrNull { enumerator.isFrontFacing(it) }
                ?: enumerator.deviceNames.firstOrNull()
                ?: return
            val capturer = enumerator.createCapturer(deviceName, null)
            val helper = SurfaceTextureHelper.create("CaptureThread", eglBase.eglBaseContext)
            val source = factory.createVideoSource(capturer.isScreencast)
            capturer.initialize(helper, context, source.capturerObserver)
            videoCapturer = capturer
            surfaceTextureHelper = helper
            videoSource = source
            localTrack = factory.createVideoTrack("video0", source).also { pc?.addTrack(it, listOf("local_stream")) }
            // Launched on scope, so the encoding limits are applied asynchronously after the track
            // has been added.
            scope.launch { applyEncodingLimits(this@CallSession) }
        }
        // Each call with a renderer adds it as one more sink on the shared local track.
        renderer?.let { localTrack?.addSink(it) }
        // captureEnabled makes startCapture run once per call, however often startMedia runs.
        // Capture is 960x540 at 24 fps when hq_video_h264 is on (its default), and 30 fps
        // otherwise.
        if (!captureEnabled) {
            runCatching { videoCapturer?.startCapture(960, 540, if (prefersLowFramerate()) 24 else 30) }
            captureEnabled = true
        }
        localTrack?.setEnabled(true)
    }

    fun startVideo(renderer: SurfaceViewRenderer?, video: Boolean) = startMedia(renderer, video)

    fun startAudio() = startMedia(null, false)

    fun stopMedia() = startAudio()

    /** Turns local video on and offers it to the peer. */
    fun renegotiate() {
        startMedia(null, true)
        // Local video is added before the offer is created, so the new offer includes the video
        // track.
        peer?.createOffer(SdpObserverAdapter(this, 2), MediaConstraints())
    }

    /** Applies the peer's renegotiation offer and answers it (with local video if `localVideo`). */
    fun applyOffer(sdp: String, localVideo: Boolean) = SdpNegotiator(this).applyRemoteOffer(sdp, localVideo)

    fun createAnswer() {
        peer?.createAnswer(SdpObserverAdapter(this, 1), MediaConstraints())
    }

    /** The "hq_video_h264" setting: H264 first at 24 fps. */
    fun prefersLowFramerate(): Boolean = prefs.getBoolean("hq_video_h264", true)

    /**
     * Rewrites the SDP using the hq_video_h264 and secure_audio_cbr settings, both of which
     * default to true.
     */
    fun prepareLocalDescription(sdp: SessionDescription): SessionDescription =
        SdpMunger.mungeSdp(sdp, prefersLowFramerate(), prefs.getBoolean("secure_audio_cbr", true))

    /** Ends the call's media: stops capture, closes the peer connection, forgets its tracks. */
    fun dispose() {
        // Teardown order: capture stops before the capturer and texture helper are disposed, and
        // the peer is closed before the tracks and sources it used are disposed.
        job?.cancel()
        job = null
        runCatching { videoCapturer?.stopCapture() }
        videoCapturer?.dispose()
        surfaceTextureHelper?.dispose()
        peer?.close()
        peer = null
        localTrack?.dispose()
        audioTrack?.dispose()
        videoSource?.dispose()
        audioSource?.dispose()
        videoCapturer = null
        surfaceTextureHelper = null
        localTrack = null
        audioTrack = null
        videoSource = null
        audioSource = null
        captureEnabled = false
        // Reset under the pendingCandidates lock, which also guards remoteDescriptionSet, so code
        // holding that lock sees both fields change together.
        synchronized(pendingCandidates) {
            remoteDescriptionSet = false
            pendingCandidates.clear()
        }
        remoteVideoTrack.value = null
        connectionState.value = ConnectionState.NEW
        // A non-suspending emit, so dispose can be called outside a coroutine.
        mediaEvents.tryEmit(MediaControlEvent.Reset)
    }
}
