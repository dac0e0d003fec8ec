/*
 * Wraps Ktor HttpClient verbs in suspend helpers that return ApiResponse. Each one sends the
 * request, then hands the HttpResponse to toApiResponse, which decodes a 2xx body into T or keeps
 * any other body as raw text. Helpers that take a body mark it as JSON and pass it to setBody; the
 * rest send none. JvmName fixes the Java-facing class name of these top-level functions.
 */
@file:JvmName("ApiResponseKt")

package com.tortara.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Reified T lets body<T>() pick the deserializer at each call site, which is why every helper is
 * inline. A 404, for example, falls outside 200..299, so body() is null and the error payload text
 * goes to errorBody. A failed 2xx decode propagates, since nothing here catches it.
 */
suspend inline fun <reified T> HttpResponse.toApiResponse(): ApiResponse<T> {
    return if (status.value in 200..299) {
        ApiResponse(status.value, body<T>(), null)
    } else {
        ApiResponse(status.value, null, bodyAsText())
    }
}

suspend inline fun <reified T> HttpClient.getApi(url: String): ApiResponse<T> =
    get(url).toApiResponse()

/**
 * Each map entry is added as a header on this request only, before it is sent.
 */
suspend inline fun <reified T> HttpClient.getApi(url: String, headers: Map<String, String>): ApiResponse<T> =
    get(url) { headers.forEach { (k, v) -> header(k, v) } }.toApiResponse()

/**
 * B is reified so setBody can capture its type for the JSON serializer, and the Content-Type is
 * set before the body.
 */
suspend inline fun <reified B, reified T> HttpClient.postApi(url: String, body: B): ApiResponse<T> =
    post(url) { contentType(ContentType.Application.Json); setBody(body) }.toApiResponse()

suspend inline fun <reified T> HttpClient.postApi(url: String): ApiResponse<T> =
    post(url).toApiResponse()

suspend inline fun <reified B, reified T> HttpClient.patchApi(url: String, body: B): ApiResponse<T> =
    patch(url) { contentType(ContentType.Application.Json); setBody(body) }.toApiResponse()

suspend inline fun <reified T> HttpClient.patchApi(url: String): ApiResponse<T> =
    patch(url).toApiResponse()

suspend inline fun <reified B, reified T> HttpClient.putApi(url: String, body: B): ApiResponse<T> =
    put(url) { contentType(ContentType.Application.Json); setBody(body) }.toApiResponse()

/**
 * DELETE sends no body here, yet T is still decoded from a 2xx reply.
 */
suspend inline fun <reified T> HttpClient.deleteApi(url: String): ApiResponse<T> =
    delete(url).toApiResponse()
