/*
 * Handles several event streams with one collector, chosen by kind: 0 for connection states, 1 for
 * local ICE candidates, 2 for local session descriptions, and any other value for plain error
 * messages. Each value is cast to the type for its kind, so a stream must match the kind it is
 * given. Connection states drive the call state, the sounds, and the timer, reconnect and ring
 * jobs stored on CallManager. Local candidates and descriptions go to callRepository for
 * signaling.
 */
package app.call

import app.webrtc.CallSessionDescription
import app.webrtc.ConnectionState
import app.webrtc.LocalIceCandidate
import app.webrtc.SdpNegotiator
import app.webrtc.SdpObserverAdapter
import app.webrtc.SdpType
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.webrtc.MediaConstraints

class CallEventHandler(
    private val manager: CallManager,
    private val kind: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                when (value as ConnectionState) {
                    ConnectionState.CONNECTED -> {
                        manager.soundManager.apply {
                            stopAll()
                            playConnectedTone()
                        }
                        manager.callStateHolder.value = CallState.Connected
                        // Connecting ends any reconnect timeout and the ring timeout.
                        manager.reconnectJob?.cancel()
                        manager.reconnectJob = null
                        manager.ringTimeoutJob?.cancel()
                        manager.ringTimeoutJob = null
                        manager.reconnectJob?.cancel()
                        manager.reconnectJob = null
                        // Görüşme süresi sayacı yalnızca ilk bağlantıda başlatılır
                        if (manager.callTimerStarted.compareAndSet(false, true)) {
                            manager.durationJob?.cancel()
                            manager.durationJob = manager.scope.launch {
                                manager.runCallTimer()
                            }
                        }
                    }
                    ConnectionState.DISCONNECTED -> {
                        // Reconnects only from Connected or Reconnecting, so a drop during ringing
                        // or setup is ignored here. A further DISCONNECTED while Reconnecting
                        // sends a new restart offer and restarts the 30-second timeout.
                        if (
                            manager.callStateHolder.value == CallState.Connected ||
                            manager.callStateHolder.value == CallState.Reconnecting
                        ) {
                            manager.callStateHolder.value = CallState.Reconnecting
                            val engine = manager.mediaEngine as SdpNegotiator
                            // Drops buffered remote candidates under the same lock used in
                            // CallConnector before the restart offer.
                            synchronized(engine.session.pendingCandidates) {
                                engine.session.pending = false
                                engine.session.pendingCandidates.clear()
                            }
                            val constraints = MediaConstraints().apply {
                                // The IceRestart constraint makes the new offer carry fresh ICE
                                // credentials, so gathering starts again.
                                mandatory.add(MediaConstraints.KeyValuePair("IceRestart", "true"))
                            }
                            // If peer is null, no offer is made, but the timeout below still
                            // starts.
                            engine.session.peer?.createOffer(
                                SdpObserverAdapter(engine.session, 3),
                                constraints,
                            )
                            manager.reconnectJob?.cancel()
                            // If the state is still Reconnecting 30 seconds later,
                            // ConnectionTimeoutTask sets a connection error and finishes the call.
                            manager.reconnectJob = manager.scope.launch {
                                ConnectionTimeoutTask(manager).run()
                            }
                        }
                    }
                    ConnectionState.FAILED -> {
                        manager.soundManager.stopAll()
                        manager.soundManager.playBusyTone()
                        manager.callStateHolder.value =
                            CallError(manager.callStrings.errConnectionFailed())
                        // The error state is set before finishCall runs.
                        manager.finishCall()
                    }
                    ConnectionState.CLOSED -> {
                        manager.soundManager.stopAll()
                        // If the state is anything other than Ended, including a CallError set by
                        // FAILED, it is replaced by Ended.
                        if (manager.callStateHolder.value != CallState.Ended) {
                            manager.callStateHolder.value = CallState.Ended
                        }
                    }
                    else -> Unit
                }
            }
            1 -> handleIceCandidate(value as LocalIceCandidate)
            2 -> handleSessionDescription(value as CallSessionDescription)
            else -> {
                // Any other kind carries a ready-made message, shown as CallError with the busy
                // tone.
                val message = value as String
                manager.soundManager.stopAll()
                manager.soundManager.playBusyTone()
                manager.callStateHolder.value = CallError(message)
            }
        }
    }

    private suspend fun handleIceCandidate(ice: LocalIceCandidate) {
        // Each local candidate is sent with its sdpMid and sdpMLineIndex so the other side can
        // match it to a media line.
        manager.callRepository.sendIceCandidate(
            callId = manager.callId,
            candidate = ice.candidate,
            sdpMid = ice.sdpMid,
            sdpMLineIndex = ice.sdpMLineIndex,
        )
    }

    private suspend fun handleSessionDescription(desc: CallSessionDescription) {
        when (desc.type) {
            SdpType.OFFER -> {
                // Once hasHandledOffer is true, offers are sent with no error display and no retry
                // job.
                if (manager.hasHandledOffer) {
                    manager.callRepository.sendOffer(manager.callId, desc.sdp)
                    return
                }
                // On the first offer, a send failure shows the secure-call error. The retry job is
                // still started and replaces any earlier one.
                manager.callRepository.sendOffer(manager.callId, desc.sdp)
                    .exceptionOrNull()?.let { showSecureCallError(it) }
                manager.offerRetryJob?.cancel()
                manager.offerRetryJob = manager.scope.launch {
                    manager.retryOffer(desc)
                }
            }
            SdpType.ANSWER -> {
                // Answer send errors are shown only while hasHandledOffer is false.
                if (!manager.hasHandledOffer) {
                    manager.callRepository.sendAnswer(manager.callId, desc.sdp)
                        .exceptionOrNull()?.let { showSecureCallError(it) }
                } else {
                    manager.callRepository.sendAnswer(manager.callId, desc.sdp)
                }
            }
        }
    }

    private fun showSecureCallError(error: Throwable) {
        manager.soundManager.stopAll()
        manager.soundManager.playBusyTone()
        // If the exception has no message, an empty string is passed.
        manager.callStateHolder.value =
            CallError(manager.callStrings.errSecureCall(error.message ?: ""))
    }
}
