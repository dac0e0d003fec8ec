/*
 * After 60 s, fails any call that has neither connected nor ended, plays the busy tone and ends it
 * through the repository.
 */
package app.call

import kotlinx.coroutines.delay

class CallTimeoutWatcher(val call: CallManager) {
    suspend fun run() {
        delay(60_000L)
        val s = call.callStateHolder.value
        if (s != Connected && s != Ended) {
            call.soundManager.stopAll()
            call.soundManager.playBusyTone()
            call.callStateHolder.value = Failed(call.callStrings.errTimeout())
            call.stoppingAll = true

            try {
                call.callRepository.endCall(call.callId)
            } finally {
                // Resets the session even if endCall throws.
                call.resetSession()
            }
        }
    }
}
