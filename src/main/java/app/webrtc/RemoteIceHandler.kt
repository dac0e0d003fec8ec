package app.webrtc

/** Takes a conference peer's ICE candidate as signalled. */
interface RemoteIceHandler {
    fun addRemoteIceCandidate(sdpMLineIndex: Int, peerId: String, sdpMid: String?, candidate: String?)
}
