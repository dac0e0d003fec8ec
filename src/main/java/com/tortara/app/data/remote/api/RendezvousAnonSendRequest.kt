/*
 * Request body that sends a sealed payload to a rendezvous ID with a proof-of-work string, using
 * snake_case JSON names.
 */
package com.tortara.app.data.remote.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * kind falls back to "message" when the caller gives none.
 */
@Serializable
data class RendezvousAnonSendRequest(
    @SerialName("rendezvous_id") val rendezvousId: String,
    @SerialName("sealed_payload") val sealedPayload: String,
    val kind: String = "message",
    val pow: String,
    /** Optionale Ziel-Domain; wird nur übertragen, wenn gesetzt. */
    @SerialName("dest_domain") val destDomain: String? = null,
)
