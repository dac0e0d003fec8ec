/*
 * Serializable payload of two required strings, sdp and type.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SdpRequest(val sdp: String, val type: String)
