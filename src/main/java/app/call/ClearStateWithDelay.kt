package app.call

import app.webrtc.SdpNegotiator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ClearStateWithDelay(private val manager: CallManager, private val stateKey: String) {
    suspend fun run(scope: CoroutineScope) {
        // Same as ApplyStateWithDelay with enabled fixed at false; errors are swallowed.
        runCatching { (manager.mediaEngine as SdpNegotiator).applyRemoteOffer(stateKey, false) }.onFailure { e -> e.message }
        delay(5000)
        manager.signalingInProgress = false
    }
}
