/*
 * Serializable request body pairing a list of rids with a token sent as fcm_token.
 */
package com.tortara.app.data.remote.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
data class RendezvousWakeRequest(
    val rids: List<String>,
    @SerialName("fcm_token") val fcmToken: String
)
