/*
 * Fetches WebRTC ICE-server and TURN-only configuration over HTTP with Ktor, and wraps each reply
 * in ApiResponse with the status code plus either a decoded body or error text. Both methods share
 * one pattern and differ only in path and DTO type.
 */
package com.tortara.app.data.remote.api

import com.tortara.app.data.remote.dto.IceServersResponseDto
import com.tortara.app.data.remote.dto.TurnOnlyConfigDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText

/**
 * Клиент эндпоинтов конфигурации WebRTC.
 */
class WebRtcApi(
    private val http: HttpClient,
    private val baseUrl: String
) {

    /** GET /api/webrtc/ice-servers, список ICE-серверов. */
    suspend fun getIceServers(): ApiResponse<IceServersResponseDto> {
        val response = http.get(baseUrl + "/api/webrtc/ice-servers")
        // A status outside 200..299, such as 404, returns null data with the raw body text instead
        // of decoding it.
        if (response.status.value !in 200..299) {
            return ApiResponse(response.status.value, null, response.bodyAsText())
        }
        return ApiResponse(response.status.value, response.body<IceServersResponseDto>(), null)
    }

    /** GET /api/webrtc/turn-only, TURN-only конфиг. */
    suspend fun getTurnOnlyConfig(): ApiResponse<TurnOnlyConfigDto> {
        val response = http.get(baseUrl + "/api/webrtc/turn-only")
        if (response.status.value !in 200..299) {
            return ApiResponse(response.status.value, null, response.bodyAsText())
        }
        // On success the error slot is left null.
        return ApiResponse(response.status.value, response.body<TurnOnlyConfigDto>(), null)
    }
}
