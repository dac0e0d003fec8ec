package app.call

import app.webrtc.SdpNegotiator

class CallStateCollector(val call: CallManager) {
    suspend fun run() {
        // Mode 2 routes local descriptions; the error collector uses 3.
        (call.mediaEngine as SdpNegotiator).descriptions.collect(CallEventHandler(call, 2))
    }
}
