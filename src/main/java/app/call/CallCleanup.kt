package app.call

import kotlinx.coroutines.delay

class CallCleanup(val call: CallManager) {
    suspend fun run() {
        // Failures are ignored, so the 5 s delay always follows.
        runCatching {
            call.webRtcApi.session.startVideo(null, true)
            call.webRtcApi.createOffer()
        }
        // The negotiating flag is cleared only after a 5 s grace period.
        delay(5_000L)
        call.negotiating = false
    }
}
