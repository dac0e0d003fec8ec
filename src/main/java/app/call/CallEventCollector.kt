package app.call

import app.webrtc.SdpNegotiator

class CallEventCollector(val call: CallManager) {
    suspend fun run() {
        // Mode 3 routes WebRTC events; connection-state changes use mode 2.
        (call.mediaEngine as SdpNegotiator).events.collect(CallEventHandler(call, 3))
    }
}
