/*
 * Holds one local ICE candidate; toString prints its three fields under a LocalIce label.
 */
package app.webrtc

data class LocalIceCandidate(
    val candidate: String,
    val sdpMid: String?,
    val sdpMLineIndex: Int,
) {
    override fun toString(): String =
        "LocalIce(candidate=$candidate, sdpMid=$sdpMid, sdpMLineIndex=$sdpMLineIndex)"
}
