package app.webrtc

/** Diagnostic events of the call session. */
sealed class CallEvent {
    data class OnTrace(val message: String) : CallEvent()
}
