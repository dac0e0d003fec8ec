package app.call

import app.webrtc.SdpNegotiator

import kotlinx.coroutines.delay

class CallCleanup(val call: CallManager) {
    suspend fun run() {
        // Failures are ignored, so the 5 s delay always follows.
        runCatching {
            (call.mediaEngine as SdpNegotiator).session.startVideo(null, true)
            call.mediaEngine.createOffer()
        }
        // The negotiating flag is cleared only after a 5 s grace period.
        delay(5_000L)
        call.signalingInProgress = false
    }
}
