/*
 * Passes stateKey and enabled to applyRemoteOffer on the media engine and logs a failure instead
 * of rethrowing it.
 */
package app.call

import android.util.Log
import app.webrtc.SdpNegotiator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ApplyStateWithDelay(private val manager: CallManager, private val stateKey: String, private val enabled: Boolean) {
    suspend fun run(scope: CoroutineScope) {
        runCatching { (manager.mediaEngine as SdpNegotiator).applyRemoteOffer(stateKey, enabled) }.onFailure { e -> Log.w("ApplyStateWithDelay", "applyRemoteOffer failed: ${e.message}") }
        delay(5000)
        // The flag is cleared only after the 5000 ms wait, whether or not the offer applied.
        manager.signalingInProgress = false
    }
}
