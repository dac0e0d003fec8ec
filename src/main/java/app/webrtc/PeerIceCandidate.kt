package app.webrtc

import org.webrtc.IceCandidate

/** A local candidate to signal to one conference peer. */
data class PeerIceCandidate(val peerId: String, val candidate: IceCandidate)
