/*
 * Feeds engine signals into CallEventHandler kind 0, so each must be a ConnectionState.
 */
package app.call

import app.webrtc.SdpNegotiator

class ConnectionStateCollector(private val manager: CallManager) {
    suspend fun run() {
        (manager.mediaEngine as SdpNegotiator).signals.collect(
            CallEventHandler(manager, 0),
        )
    }
}
