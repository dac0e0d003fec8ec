/*
 * Starts local media and creates an offer on the media engine while dropping any failure, then
 * clears signalingInProgress after 5000 ms.
 */
package app.call

import app.webrtc.SdpNegotiator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class StopTransportAfterDelay(private val manager: CallManager) {
    suspend fun run(scope: CoroutineScope) {
        // If startMedia throws, createOffer is skipped, but the wait and the reset still run.
        runCatching {
            (manager.mediaEngine as SdpNegotiator).session.startMedia(null, true)
            (manager.mediaEngine as SdpNegotiator).createOffer()
        }.onFailure { e -> e.message }
        delay(5000)
        manager.signalingInProgress = false
    }
}
