package app.call

class CallStateCollector(val call: CallManager) {
    suspend fun run() {
        // Mode 2 routes connection-state changes; the event collector uses 3.
        call.webRtcApi.connectionState.collect(CallSignalCollector(call, 2))
    }
}
