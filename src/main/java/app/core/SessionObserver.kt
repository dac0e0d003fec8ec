package app.core

import app.webrtc.CallSession
import app.webrtc.RemoteFailureLogger
import kotlinx.coroutines.launch
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * Applies a peer's renegotiation offer: once it is set, queued candidates are flushed, local video
 * starts if `active`, and the answer is created.
 */
class SessionObserver : SdpObserver {
    var active: Boolean = false

    lateinit var session: CallSession

    override fun onCreateSuccess(sdp: SessionDescription) {}

    override fun onSetSuccess() {
        synchronized(session.pendingCandidates) {
            session.remoteDescriptionSet = true
            session.pendingCandidates.forEach { session.connection?.addIceCandidate(it) }
            session.pendingCandidates.clear()
        }
        if (active) session.startMedia(null, true)
        session.createAnswer()
    }

    override fun onCreateFailure(error: String?) {}

    override fun onSetFailure(error: String?) {
        session.scope.launch(block = RemoteFailureLogger(session, error ?: ""))
    }
}
