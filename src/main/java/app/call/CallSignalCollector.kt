/*
 * Sends signals for the active call to handleSignal. An OFFER for another call, arriving while
 * Connected with no waiting call, is stored as a WaitingCall. A HANGUP matching the stored waiting
 * call clears it, and all other signals are dropped.
 */
package app.call

import com.tortara.app.domain.model.CallSignal
import kotlinx.coroutines.flow.FlowCollector

/** Aktif çağrının sinyallerini işler; görüşme sırasında gelen başka bir çağrıyı bekleyen çağrı olarak tutar. */
class CallSignalCollector(private val manager: CallManager) :
    FlowCollector<CallSignal> {
    override suspend fun emit(value: CallSignal) {
        if (value.callId == manager.callId) {
            manager.handleSignal(value)
            return
        }
        // Another offer is dropped if a call is already waiting or the state is not Connected.
        if (
            value.type == CallSignal.Type.OFFER &&
            manager.callStateHolder.value == CallState.Connected &&
            manager.pendingDescriptionHolder.value == null
        ) {
            manager.pendingDescriptionHolder.value = WaitingCall(
                value.callId,
                value.fromUserId,
                value.isVideo,
            )
            return
        }
        if (value.type == CallSignal.Type.HANGUP) {
            val currentPending = manager.pendingDescriptionHolder.value
            if (value.callId == currentPending?.callId) {
                manager.pendingDescriptionHolder.value = null
            }
        }
    }
}
