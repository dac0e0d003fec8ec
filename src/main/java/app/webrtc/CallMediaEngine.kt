package app.webrtc

/** The media side of a 1:1 call as the call engine drives it (implemented by SdpNegotiator). */
interface CallMediaEngine {
    fun createOffer()

    fun isStable(): Boolean

    fun applySessionDescription(kind: SdpKind, sdp: String)

    fun stopLocalCapture()
}
