package app.call

class CallEventCollector(val call: CallManager) {
    suspend fun run() {
        // Mode 3 routes WebRTC events; connection-state changes use mode 2.
        call.webRtcApi.events.collect(CallSignalCollector(call, 3))
    }
}
