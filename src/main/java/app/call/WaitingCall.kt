/*
 * Holds a second offered call's id, caller and whether it is video.
 */
package app.call

data class WaitingCall(
    val callId: String,
    val fromUserId: String,
    val isVideo: Boolean
)
