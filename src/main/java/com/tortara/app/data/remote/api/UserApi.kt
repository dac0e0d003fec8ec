/*
 * Wraps the user-account endpoints as suspend calls on the injected Ktor client, each built by
 * appending a fixed path to baseUrl. Every method follows the same pattern: send the request, then
 * check the status code. A 2xx status decodes the body into the declared type. Any other status
 * returns the status and the raw response text instead. Network or decoding exceptions are not
 * caught here, so they reach the caller.
 */
package com.tortara.app.data.remote.api

import com.tortara.app.data.remote.dto.ReportUserBody
import com.tortara.app.data.remote.dto.RepublishKeysRequestDto
import com.tortara.app.data.remote.dto.TsReportBody
import com.tortara.app.data.remote.dto.UpdateProfileRequestDto
import com.tortara.app.data.remote.dto.UserDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * baseUrl is joined with a leading-slash path as-is, so baseUrl "B" yields "B/api/users/me"; a
 * trailing slash on baseUrl would produce a double slash.
 */
class UserApi(private val http: HttpClient, private val baseUrl: String) {
    suspend fun getMe(): ApiResponse<UserDto> {
        val response = http.get("$baseUrl/api/users/me") {}
        // Only 200..299 count as success, e.g. 204 takes the decode branch while 301 or 404 return
        // null data plus the body text as the error.
        return if (response.status.value in 200..299) ApiResponse(response.status.value, response.body<UserDto>(), null)
        else ApiResponse(response.status.value, null, response.bodyAsText())
    }

    suspend fun updateProfile(body: UpdateProfileRequestDto): ApiResponse<UserDto> {
        // Shares the getMe path; only the PATCH verb distinguishes reading from updating the
        // profile.
        val response = http.patch("$baseUrl/api/users/me") {
            // The JSON content type is declared before setBody so the client knows how to
            // serialize the DTO.
            contentType(ContentType.Application.Json)
            setBody(body)
        }
        return if (response.status.value in 200..299) ApiResponse(response.status.value, response.body<UserDto>(), null)
        else ApiResponse(response.status.value, null, response.bodyAsText())
    }

    suspend fun republishKeys(body: RepublishKeysRequestDto): ApiResponse<Unit> {
        val response = http.post("$baseUrl/api/users/me/keys") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }
        // Decoding to Unit discards any success body, so callers only learn the status.
        return if (response.status.value in 200..299) ApiResponse(response.status.value, response.body<Unit>(), null)
        else ApiResponse(response.status.value, null, response.bodyAsText())
    }

    /**
     * Reporta un usuario.
     */
    suspend fun reportUser(body: ReportUserBody): ApiResponse<Unit> {
        val response = http.post("$baseUrl/api/reports") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }
        return if (response.status.value in 200..299) ApiResponse(response.status.value, response.body<Unit>(), null)
        else ApiResponse(response.status.value, null, response.bodyAsText())
    }

    suspend fun deleteAccount(): ApiResponse<Unit> {
        // Deletion is a bodyless POST to a sub-path rather than an HTTP DELETE.
        val response = http.post("$baseUrl/api/users/me/delete") {}
        return if (response.status.value in 200..299) ApiResponse(response.status.value, response.body<Unit>(), null)
        else ApiResponse(response.status.value, null, response.bodyAsText())
    }

    suspend fun anonymizeProfile(): ApiResponse<UserDto> {
        // Unlike deleteAccount, a success here returns the updated user as UserDto.
        val response = http.post("$baseUrl/api/users/me/anonymize") {}
        return if (response.status.value in 200..299) ApiResponse(response.status.value, response.body<UserDto>(), null)
        else ApiResponse(response.status.value, null, response.bodyAsText())
    }

    suspend fun reportFrankedMessage(body: TsReportBody): ApiResponse<Unit> {
        // Uses the /api/ts route rather than /api/reports, which reportUser uses.
        val response = http.post("$baseUrl/api/ts/report") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }
        return if (response.status.value in 200..299) ApiResponse(response.status.value, response.body<Unit>(), null)
        else ApiResponse(response.status.value, null, response.bodyAsText())
    }
}
