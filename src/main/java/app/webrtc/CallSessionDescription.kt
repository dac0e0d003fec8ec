package app.webrtc

/** A local offer or answer to signal to the peer. */
data class CallSessionDescription(val type: SdpKind, val sdp: String)

typealias SessionOffer = CallSessionDescription
