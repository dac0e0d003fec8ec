package app.call

import app.webrtc.SdpNegotiator

class CallEventCollector(val call: CallManager) {
    suspend fun run() {
        // Mode 3 routes engine errors; local descriptions use mode 2.
        (call.mediaEngine as SdpNegotiator).errors.collect(CallEventHandler(call, 3))
    }
}
