/*
 * Rendezvous entry decoded from JSON: a sequence number, the sealed payload string, and a kind
 * that defaults to "message" when absent.
 */
package com.tortara.app.data.remote.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RendezvousItem(
    val seq: Long,
    @SerialName("sealed_payload") val sealedPayload: String,
    val kind: String = "message",
)
