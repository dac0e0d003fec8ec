/*
 * Holds one ICE candidate line with its media-section id and m-line index.
 */
package com.tortara.app.domain.model

data class IceCandidate(
    val candidate: String,
    val sdpMid: String?,
    val sdpMLineIndex: Int,
)
