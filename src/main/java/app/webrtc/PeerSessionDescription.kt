package app.webrtc

import org.webrtc.SessionDescription

/** A local description to signal to one conference peer. */
data class PeerSessionDescription(val peerId: String, val description: SessionDescription)
