package app.webrtc

import app.core.SessionObserver
import kotlinx.coroutines.launch
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

internal class SdpNegotiator(
    private val session: CallSession,
) : CallMediaEngine {

    private val audioObserver: DelegatingFlow = DelegatingFlow(session.audioFlow, 0)
    private val videoObserver: SignalFlow = SignalFlow(session.videoFlow, 0)
    private val dataObserver: SignalFlow = SignalFlow(session.dataFlow, 1)
    private val eventSink = session.eventSink

    /**
     * Returns without any trace when there is no peer or the SDP is empty. isRestart becomes the
     * observer's active flag.
     */
    fun applyRemoteOffer(sdp: String, isRestart: Boolean) {
        val desc = SessionDescription(SessionDescription.Type.OFFER, sdp)

        val pc = session.peer ?: return
        val offerSdp = desc.description ?: ""
        if (offerSdp.isEmpty()) return

        pc.setRemoteDescription(
            SessionObserver().apply {
                active = isRestart
                this.session = this@SdpNegotiator.session
            },
            desc
        )
    }

    override fun createOffer() {
        val constraints = MediaConstraints()
        session.peer?.createOffer(
            SdpObserverAdapter(session, 2),
            constraints
        )
    }

    override fun isStable(): Boolean =
        session.peer?.signalingState() == PeerConnection.SignalingState.STABLE

    override fun applySessionDescription(kind: SdpKind, sdp: String) {
        val type = if (kind == SdpKind.OFFER) {
            SessionDescription.Type.OFFER
        } else {
            SessionDescription.Type.ANSWER
        }
        val desc = SessionDescription(type, sdp)
        val description = desc.description ?: ""
        // An empty SDP is traced and never reaches the peer connection.
        if (description.isEmpty()) {
            session.scope.launch {
                session.eventSink.emit(CallEvent.OnTrace("[WebRtcManager] SDP description is null"))
            }
            return
        }

        val pc = session.peer
        if (pc == null) {
            session.scope.launch {
                session.eventSink.emit(CallEvent.OnTrace("[WebRtcManager] PeerConnection not initialized for remote description"))
            }
            return
        }

        // An offer arriving while a remote offer is already pending, or an answer while stable
        // with no local offer outstanding, is dropped without notice.
        val shouldSkip = (desc.type == SessionDescription.Type.OFFER &&
            pc.signalingState() == PeerConnection.SignalingState.HAVE_REMOTE_OFFER)
        val shouldSkip2 = (desc.type == SessionDescription.Type.ANSWER &&
            pc.signalingState() == PeerConnection.SignalingState.STABLE)

        if (!shouldSkip && !shouldSkip2) {
            pc.setRemoteDescription(
                SdpObserverAdapter(session, 4),
                desc
            )
        }
    }

    override fun stopLocalCapture() {
        // A failure in stopCapture is swallowed so the track is still disabled and the flag
        // cleared.
        runCatching { session.videoCapturer?.stopCapture() }
        session.localTrack?.setEnabled(false)
        session.captureEnabled = false
    }
}
