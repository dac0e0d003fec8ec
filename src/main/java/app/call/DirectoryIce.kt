package app.call

import app.webrtc.IceServer2

/** The ICE servers the app knows without asking the API, nearest first. */
fun interface DirectoryIce {
    fun iceServersNearestFirst(): List<IceServer2>
}
