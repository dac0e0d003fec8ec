package app.call

import app.webrtc.SdpNegotiator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ApplyFlaggedStateWithDelay(private val manager: CallManager, private val stateKey: String, private val enabled: Boolean) {
    suspend fun run(scope: CoroutineScope) {
        runCatching { (manager.mediaEngine as SdpNegotiator).applyRemoteOffer(stateKey, enabled) }.onFailure { e -> e.message }
        // The five-second hold on negotiating runs whether or not applyRemoteOffer threw.
        delay(5000)
        manager.signalingInProgress = false
    }
}
