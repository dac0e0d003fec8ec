/*
 * Request body pairing several rendezvous IDs with a blinded token, an FCM push token and a
 * proof-of-work string.
 */
package com.tortara.app.data.remote.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RendezvousAnonWakeRequest(
    val rids: List<String>,
    @SerialName("token_blind") val tokenBlind: String,
    @SerialName("fcm_token") val fcmToken: String,
    val pow: String,
)
