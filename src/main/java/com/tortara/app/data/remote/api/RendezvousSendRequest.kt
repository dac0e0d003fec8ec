/*
 * Body for sending a sealed payload to a rendezvous, using snake_case JSON keys; kind defaults to
 * "message" and dest_domain to null.
 */
package com.tortara.app.data.remote.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RendezvousSendRequest(
    @SerialName("rendezvous_id")
    val rendezvousId: String,
    @SerialName("sealed_payload")
    val sealedPayload: String,
    val kind: String = "message",
    @SerialName("dest_domain")
    val destDomain: String? = null,
)
