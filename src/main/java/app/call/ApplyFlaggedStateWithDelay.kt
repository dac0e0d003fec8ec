/*
 * Applies a remote offer for stateKey with the given flag through the media engine and logs any
 * failure. It then waits 5000 ms before clearing signalingInProgress.
 */
package app.call

import android.util.Log
import app.webrtc.SdpNegotiator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ApplyFlaggedStateWithDelay(private val manager: CallManager, private val stateKey: String, private val enabled: Boolean) {
    suspend fun run(scope: CoroutineScope) {
        runCatching { (manager.mediaEngine as SdpNegotiator).applyRemoteOffer(stateKey, enabled) }.onFailure { e -> Log.w("ApplyFlaggedStateWithDelay", "applyRemoteOffer failed: ${e.message}") }
        delay(5000)
        manager.signalingInProgress = false
    }
}
