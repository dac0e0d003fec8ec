/*
 * Element type of the manager's outbound ICE flow: one local candidate addressed to a peer.
 */
package app.webrtc

data class OutboundIce(
    val peerId: String,
    val candidate: String,
    val sdpMid: String?,
    val sdpMLineIndex: Int,
)
