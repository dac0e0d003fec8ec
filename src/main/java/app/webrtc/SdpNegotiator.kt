/*
 * Drives SDP and ICE exchange on the session's peer connection. It applies remote offers, answers
 * and candidates, creates offers and stops local video capture. Its flows read straight from the
 * CallSession. Remote candidates that arrive before the remote description is set are parked in
 * the session's pending list, and peer calls are skipped where session.peer is null.
 */
package app.webrtc

import app.core.SessionObserver
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

internal class SdpNegotiator(
    val session: CallSession,
) : CallMediaEngine {

    /** Connection states, local descriptions (CallSessionDescription), local candidates (LocalIceCandidate), errors. */
    val signals: StateFlow<ConnectionState> = session.connectionState
    val descriptions: SignalFlow = SignalFlow(session.localDescriptions, 1)
    val candidates: SignalFlow = SignalFlow(session.iceCandidates, 2)
    /**
     * One flow that carries both the session's own errors and its remote errors, interleaved as
     * they arrive.
     */
    val errors: Flow<String> = merge(session.errors, session.remoteErrors)
    private val eventSink = session.eventSink

    /** A remote candidate waits in pendingCandidates until the remote description is set. */
    fun addRemoteCandidate(candidate: String, sdpMid: String?, sdpMLineIndex: Int) {
        val ice = IceCandidate(sdpMid, sdpMLineIndex, candidate)
        // The flag check and the queueing happen under the list's lock. Once the flag is set, the
        // candidate goes straight to the peer, and runCatching drops any exception from
        // addIceCandidate.
        synchronized(session.pendingCandidates) {
            if (!session.remoteDescriptionSet) {
                session.pendingCandidates.add(ice)
                return
            }
        }
        runCatching { session.peer?.addIceCandidate(ice) }
    }

    fun applyRemoteOffer(sdp: String, isRestart: Boolean) {
        val desc = SessionDescription(SessionDescription.Type.OFFER, sdp)

        // A missing peer or an empty SDP ends the call silently, with no trace event.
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

    /**
     * Returns false when there is no peer, since null never equals STABLE.
     */
    override fun isStable(): Boolean =
        session.peer?.signalingState() == PeerConnection.SignalingState.STABLE

    override fun applySessionDescription(kind: SdpKind, sdp: String) {
        // Any kind other than OFFER is applied as an answer.
        val type = if (kind == SdpKind.OFFER) {
            SessionDescription.Type.OFFER
        } else {
            SessionDescription.Type.ANSWER
        }
        val desc = SessionDescription(type, sdp)
        val description = desc.description ?: ""
        if (description.isEmpty()) {
            // The trace event is emitted in a launched coroutine, so this method returns without
            // waiting for it.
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

        // An offer that arrives while the state is already HAVE_REMOTE_OFFER is dropped without
        // calling setRemoteDescription, and so is an answer that arrives while the state is
        // STABLE.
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
        // A failure from stopCapture is swallowed, so the track is still disabled and
        // captureEnabled still cleared afterward.
        runCatching { session.videoCapturer?.stopCapture() }
        session.localTrack?.setEnabled(false)
        session.captureEnabled = false
    }
}
