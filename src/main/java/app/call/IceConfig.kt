/*
 * Pairs a list of ICE servers with a relayOnly flag.
 */
package app.call

import app.webrtc.IceServer2

data class IceConfig(val servers: List<IceServer2>, val relayOnly: Boolean)
