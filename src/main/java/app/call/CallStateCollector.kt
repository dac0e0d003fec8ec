package app.call

import app.webrtc.SdpNegotiator

class CallStateCollector(val call: CallManager) {
    suspend fun run() {
        // Mode 2 routes connection-state changes; the event collector uses 3.
        (call.mediaEngine as SdpNegotiator).connectionState.collect(CallEventHandler(call, 2))
    }
}
