/*
 * Handles WebRTC create and set callbacks for a CallSession and dispatches on an integer type
 * code. Codes 1, 2 and 3 take a freshly created description, pass it through
 * prepareLocalDescription and set it as local description, with a LocalDescriptionObserver coded
 * 0, 1 or 2 in turn. Code 0, or any code outside 1 to 3, on set success marks the remote
 * description as set and flushes the candidates queued by IceCandidateReceiver. Failures launch
 * reporting on the session's scope for some codes only.
 */
package app.webrtc

import kotlinx.coroutines.launch
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

class SdpObserverAdapter(
    private val peer: CallSession,
    private val type: Int,
) : SdpObserver {

    /** Пустые заглушки */
    private fun logCreateError(msg: String) {}
    private fun logSetError(msg: String) {}
    private fun logCreateFailure(msg: String) {}
    private fun logOffer(desc: SessionDescription) {}
    private fun logAnswer(desc: SessionDescription) {}
    private fun logIceError(msg: String) {}
    private fun logIceFailure(msg: String) {}
    private fun logDebug(msg: String) {}
    private fun logWarning(msg: String) {}
    private fun onCandidatesFlushed() {}
    private fun onReady() {}
    private fun onClosed() {}

    override fun onCreateSuccess(sdp: SessionDescription) {
        // Code 0 ignores a created description.
        when (type) {
            0 -> Unit
            1 -> {
                // The same prepared description is both set and handed to the observer, so the
                // observer sees exactly what was applied.
                val munged = peer.prepareLocalDescription(sdp)
                peer.connection?.setLocalDescription(LocalDescriptionObserver(peer, munged, 0), munged)
            }
            2 -> {
                val munged = peer.prepareLocalDescription(sdp)
                peer.connection?.setLocalDescription(LocalDescriptionObserver(peer, munged, 1), munged)
            }
            3 -> {
                val munged = peer.prepareLocalDescription(sdp)
                peer.connection?.setLocalDescription(LocalDescriptionObserver(peer, munged, 2), munged)
            }
        }
    }

    override fun onSetSuccess() {
        when (type) {
            0 -> {
                // The flag is set and the queue drained under the lock that IceCandidateReceiver
                // uses, so no candidate arriving in parallel is left behind in the queue.
                synchronized(peer.pendingCandidates) {
                    peer.remoteDescriptionSet = true
                    peer.pendingCandidates.forEach { peer.connection?.addIceCandidate(it) }
                    peer.pendingCandidates.clear()
                }
            }
            1, 2, 3 -> Unit
            else -> {
                // Same drain as code 0, done for any code not listed above.
                synchronized(peer.pendingCandidates) {
                    peer.remoteDescriptionSet = true
                    if (peer.pendingCandidates.isNotEmpty()) {
                        peer.pendingCandidates.size
                        peer.pendingCandidates.forEach { peer.connection?.addIceCandidate(it) }
                        peer.pendingCandidates.clear()
                    }
                }
            }
        }
    }

    override fun onCreateFailure(error: String?) {
        when (type) {
            1 -> {
                // Runs on the session's coroutine scope; a null error is passed on as an empty
                // string.
                peer.scope.launch { reportAnswerError(peer, error ?: "") }
            }
            2 -> {
                peer.scope.launch(block = CreateFailureReporter(peer, error ?: ""))
            }
        }
    }

    override fun onSetFailure(error: String?) {
        when (type) {
            0, 1, 2, 3 -> Unit
            else -> {
                peer.scope.launch(block = RemoteFailureLogger(peer, error ?: ""))
            }
        }
    }
}
