/*
 * Adds one second to the call duration holder every second until the coroutine is cancelled.
 */
package app.call

import kotlinx.coroutines.delay

class CallDurationTimer(val call: CallManager) {
    suspend fun run() {
        try {
            while (true) {
                delay(1000L)
                call.durationHolder.value = call.durationHolder.value + 1L
            }
        } finally {
            // This also runs on cancellation, so a later timer can start.
            call.callTimerStarted.set(false)
        }
    }
}
