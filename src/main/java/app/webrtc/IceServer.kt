/*
 * ICE server entry: a URL with optional username and credential; IceServer2 is an alias for it.
 */
package app.webrtc

data class IceServer(val url: String, val username: String?, val credential: String?)

typealias IceServer2 = IceServer
