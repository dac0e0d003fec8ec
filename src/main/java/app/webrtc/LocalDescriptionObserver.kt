package app.webrtc

import kotlinx.coroutines.launch
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * Sets a created description locally and, once set, hands it to the session's descriptions flow.
 * kind: 0 an answer, 1 an offer, 2 an ICE-restart offer.
 */
class LocalDescriptionObserver(
    private val session: CallSession,
    private val description: SessionDescription,
    private val kind: Int,
) : SdpObserver {
    override fun onCreateSuccess(sdp: SessionDescription) {}

    override fun onSetSuccess() {
        when (kind) {
            0 -> session.scope.launch(block = SessionDescriptionEmitter(session, description))
            1 -> session.scope.launch { emitLocalDescription(session, description) }
            else -> session.scope.launch { emitSessionDescription(session, description) }
        }
    }

    override fun onCreateFailure(error: String?) {}

    override fun onSetFailure(error: String?) {
        if (kind == 2) {
            session.scope.launch { logLocalDescriptionError(session, error ?: "") }
        } else {
            session.scope.launch { reportLocalDescriptionError(session, error ?: "") }
        }
    }
}
