/*
 * Carries one call-signalling message from fromUserId, with an optional SDP body or ICE candidate;
 * emittedAtMillis defaults to the wall-clock time at construction.
 */
package com.tortara.app.domain.model

data class CallSignal(
    val type: Type,
    val callId: String,
    val fromUserId: String,
    val toUserId: String? = null,
    val sdp: String? = null,
    val isVideo: Boolean = false,
    val peerKeyChanged: Boolean = false,
    val iceCandidate: IceCandidate? = null,
    val emittedAtMillis: Long = System.currentTimeMillis(),
) {
    enum class Type { OFFER, ANSWER, ICE_CANDIDATE, HANGUP, REJECT, ACCEPTED }
}
