/*
 * Applies stateKey with the flag set to false on the media engine, then clears signalingInProgress
 * once a fixed wait has passed.
 */
package app.call

import android.util.Log
import app.webrtc.SdpNegotiator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ClearStateWithDelay(private val manager: CallManager, private val stateKey: String) {
    suspend fun run(scope: CoroutineScope) {
        // Same as ApplyStateWithDelay with enabled fixed at false; errors are logged.
        runCatching { (manager.mediaEngine as SdpNegotiator).applyRemoteOffer(stateKey, false) }.onFailure { e -> Log.w("ClearStateWithDelay", "applyRemoteOffer failed: ${e.message}") }
        delay(5000)
        // A failed applyRemoteOffer still reaches this reset, after the full 5000 ms delay.
        manager.signalingInProgress = false
    }
}
