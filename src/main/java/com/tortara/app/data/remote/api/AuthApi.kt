/*
 * Wraps the server's authentication and current-user HTTP endpoints on a shared Ktor HttpClient.
 * Each method joins baseUrl with a fixed path and sends the request, attaching a JSON body when it
 * takes a DTO. It then turns the result into an ApiResponse holding the status code plus either
 * the parsed body or the raw error text. The class keeps no state beyond the client and the base
 * URL.
 */
package com.tortara.app.data.remote.api

import com.tortara.app.data.remote.dto.AuthResponseDto
import com.tortara.app.data.remote.dto.GetSaltRequestDto
import com.tortara.app.data.remote.dto.GetSaltResponseDto
import com.tortara.app.data.remote.dto.LoginRequestDto
import com.tortara.app.data.remote.dto.LogoutResponseDto
import com.tortara.app.data.remote.dto.RegisterRequestDto
import com.tortara.app.data.remote.dto.UserDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * baseUrl is placed directly before paths that begin with "/", so a base ending in a slash gives a
 * double slash in every URL.
 */
class AuthApi(
    private val http: HttpClient,
    private val baseUrl: String,
) {
    suspend fun getSalt(dto: GetSaltRequestDto): ApiResponse<GetSaltResponseDto> {
        val response = http.post("$baseUrl/api/auth/salt") {
            contentType(ContentType.Application.Json)
            setBody(dto)
        }
        // Any status from 200 through 299 counts as success. For example, a 204 still takes this
        // branch and tries to parse a GetSaltResponseDto from the body.
        return if (response.status.value in 200..299) {
            ApiResponse(response.status.value, response.body<GetSaltResponseDto>(), null)
        } else {
            // Error bodies are read as plain text and not parsed, so whatever format the server
            // sends is passed on unchanged, with null in the body slot.
            val errorBody: String = response.bodyAsText()
            ApiResponse(response.status.value, null, errorBody)
        }
    }

    suspend fun login(dto: LoginRequestDto): ApiResponse<AuthResponseDto> {
        val response = http.post("$baseUrl/api/auth/login") {
            contentType(ContentType.Application.Json)
            setBody(dto)
        }
        return if (response.status.value in 200..299) {
            ApiResponse(response.status.value, response.body<AuthResponseDto>(), null)
        } else {
            val errorBody: String = response.bodyAsText()
            ApiResponse(response.status.value, null, errorBody)
        }
    }

    suspend fun register(dto: RegisterRequestDto): ApiResponse<AuthResponseDto> {
        val response = http.post("$baseUrl/api/auth/register") {
            contentType(ContentType.Application.Json)
            setBody(dto)
        }
        return if (response.status.value in 200..299) {
            ApiResponse(response.status.value, response.body<AuthResponseDto>(), null)
        } else {
            val errorBody: String = response.bodyAsText()
            ApiResponse(response.status.value, null, errorBody)
        }
    }

    suspend fun logout(): ApiResponse<LogoutResponseDto> {
        // No body or content type is sent, so whatever session this ends comes only from what the
        // HttpClient itself attaches to the request.
        val response = http.post("$baseUrl/api/auth/logout")
        return if (response.status.value in 200..299) {
            ApiResponse(response.status.value, response.body<LogoutResponseDto>(), null)
        } else {
            val errorBody: String = response.bodyAsText()
            ApiResponse(response.status.value, null, errorBody)
        }
    }

    suspend fun getCurrentUser(): ApiResponse<UserDto> {
        // This is a GET with no body, split on status the same way as the POST calls.
        val response = http.get("$baseUrl/api/users/me")
        return if (response.status.value in 200..299) {
            ApiResponse(response.status.value, response.body<UserDto>(), null)
        } else {
            val errorBody: String = response.bodyAsText()
            ApiResponse(response.status.value, null, errorBody)
        }
    }
}
