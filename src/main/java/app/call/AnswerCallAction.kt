/*
 * Answers an incoming call through the shared CallManager. If no offer has been handled, it either
 * fails the call with a busy tone, an error state and a reject when an offer was received, or it
 * only records answerRequested. If an offer was handled, it passes a one-time guard, starts the
 * foreground service, accepts on the backend, prepares media once and requests an SDP answer.
 */
package app.call

import app.webrtc.CallSession
import app.webrtc.SdpNegotiator
import app.webrtc.SdpObserverAdapter
import kotlinx.coroutines.CoroutineScope
import org.webrtc.MediaConstraints

internal class AnswerCallAction(private val manager: CallManager) {
    suspend fun run(scope: CoroutineScope) {
        manager.soundManager.stopIncomingCallSound()
        // An offer that was received but never handled fails the call, and errors from rejectCall
        // are caught and dropped.
        if (!manager.hasHandledOffer) {
            if (manager.receivedOffer) {
                manager.soundManager.playBusyTone()
                manager.callStateHolder.value = CallError(manager.callStrings.errSecureConnection())
                runCatching { manager.callRepository.rejectCall(manager.callId) }
                return
            }
            manager.answerRequested.value = true
            manager.callStateHolder.value = ConnectedState
            return
        }
        // Only the first caller that flips reconnectFlag from false to true goes on, so any
        // repeated answer returns here.
        if (!manager.reconnectFlag.compareAndSet(false, true)) return
        manager.platformHooks.startCallForegroundService(manager.callId, manager.remoteUserId, manager.videoEnabled, manager.isInitialized.value)
        manager.callStateHolder.value = ConnectedState
        manager.callRepository.acceptCall(manager.callId)
        manager.startRingTimeout()
        if (!manager.cameraFlag.get()) {
            if (manager.videoEnabled) (manager.mediaEngine as SdpNegotiator).session.startMedia(null, true)
            else (manager.mediaEngine as SdpNegotiator).session.stopMedia()
            manager.cameraFlag.set(true)
        }
        val session: CallSession = (manager.mediaEngine as SdpNegotiator).session
        val constraints = MediaConstraints()
        // No answer is created while the peer connection is not set up
        session.peerConnection?.createAnswer(SdpObserverAdapter(session, 1), constraints)
    }
}
