package app.call

import app.webrtc.SessionOffer
import kotlinx.coroutines.delay

class CallOfferLoop(
    val owner: CallManager,
    val ticker: SessionOffer,
) {
    // Re-sends the offer every 2.5 s while the call is still dialing or ringing.
    suspend fun run() {
        val maxAttempts = 6
        var i = 0
        // At most 6 sends, spanning about 15 s.
        while (i < maxAttempts) {
            delay(2_500L)

            val s = owner.callStateHolder.value
            if (s != Ringing && s != Dialing) return

            // A failed send is swallowed and still counts toward the limit.
            runCatching {
                owner.callRepository.sendOffer(owner.callId, ticker.sdp)
            }

            i++
        }
    }
}
