/*
 * Passes each engine candidate to CallEventHandler kind 1, which sends it to signaling.
 */
package app.call

import app.webrtc.SdpNegotiator

class IceCandidateCollector(private val manager: CallManager) {
    suspend fun run() {
        (manager.mediaEngine as SdpNegotiator).candidates.collect(
            CallEventHandler(manager, 1),
        )
    }
}
