/*
 * Element type of the outbound SDP flow: an offer or answer text for one peer.
 */
package app.webrtc

data class OutboundSdp(
    val peerId: String,
    val isOffer: Boolean,
    val description: String,
)
