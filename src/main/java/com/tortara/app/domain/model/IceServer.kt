/*
 * Describes one STUN or TURN server: its URLs and optional credentials.
 */
package com.tortara.app.domain.model

data class IceServer(
    val urls: List<String>,
    val username: String? = null,
    val credential: String? = null,
)
