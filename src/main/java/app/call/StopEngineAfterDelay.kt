/*
 * Asks the media engine to create an offer and drops any failure, then clears signalingInProgress
 * after a 5000 ms wait.
 */
package app.call

import app.webrtc.SdpNegotiator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class StopEngineAfterDelay(private val manager: CallManager) {
    suspend fun run(scope: CoroutineScope) {
        runCatching {
            (manager.mediaEngine as SdpNegotiator).createOffer()
        }.onFailure { e -> e.message }
        delay(5000)
        manager.signalingInProgress = false
    }
}
