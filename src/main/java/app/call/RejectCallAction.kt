/*
 * Rejects the current call, plays the busy tone, then marks the call ended and resets the session.
 */
package app.call

class RejectCallAction(val call: CallManager) {
    suspend fun run() {
        call.soundManager.stopAll()
        call.soundManager.playBusyTone()
        call.stoppingAll = true

        call.callRepository.rejectCall(call.callId)

        call.callStateHolder.value = Ended
        call.resetSession()
    }
}
