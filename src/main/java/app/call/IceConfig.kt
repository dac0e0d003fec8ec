package app.call

import org.webrtc.PeerConnection

/**
 * Pairs the ICE server list with the relayOnly flag for one call.
 */
data class IceConfig(val servers: List<PeerConnection.IceServer>, val relayOnly: Boolean)
