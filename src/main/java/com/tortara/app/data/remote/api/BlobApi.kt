/*
 * Sends two blob requests over an HTTP client and turns every outcome into an ApiResponse,
 * rethrowing only coroutine cancellation. Each call first computes a proof-of-work through the
 * shared solve helper, using its own domain string and the powBits difficulty, and stops with
 * status 0 if no proof comes back. get puts the id and proof in the query string, while put posts
 * the request as JSON with the proof filled in.
 */
package com.tortara.app.data.remote.api

import com.tortara.app.crypto.RendezvousPow
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.prepareGet
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opaque ciphertext blob store: `PUT` / `GET`, **anonymous** (rides [anonHttp]), every request
 * carrying a per-request PoW — the `pow` proof over the blob `id` (GET) or `blobId:data` (PUT),
 * solved here via [withContext] `Dispatchers.Default`. Returns [ApiResponse]; never throws.
 */
class BlobApi(private val anonHttp: HttpClient, private val baseUrl: String, private val powBits: Int = 15) {

    /**
     * Runs the search on Dispatchers.Default rather than the caller's dispatcher, and passes a
     * null result straight through to the caller.
     */
    private suspend fun solve(domain: String, payload: String): String? =
        withContext(Dispatchers.Default) { RendezvousPow.solve(domain, payload, powBits) }

    suspend fun get(blobId: String): ApiResponse<BlobGetResponse> {
        val pow = solve("anon-blob-get", blobId)
            ?: return ApiResponse(0, null, "blob unavailable: proof-of-work could not be computed")
        return try {
            val response = anonHttp.prepareGet(
                "$baseUrl/api/blob/get?id=${blobId.encodeURLParameter()}&pow=${pow.encodeURLParameter()}"
            ).execute()
            val code = response.status.value
            // Only 2xx replies are decoded into the typed body; any other status keeps the raw
            // response text as the error message.
            if (code in 200..299) ApiResponse(code, response.body<BlobGetResponse>(), null)
            else ApiResponse(code, null, response.bodyAsText())
        } catch (e: Throwable) {
            // Cancellation is rethrown so coroutine cancellation still propagates; every other
            // failure becomes code 0, meaning no HTTP status was received.
            if (e is CancellationException) throw e
            ApiResponse(0, null, e.message ?: "blob error")
        }
    }

    suspend fun put(request: BlobPutRequest): ApiResponse<BlobPutResponse> {
        // The proof covers blobId and data joined by a colon, so both fields are bound as sent.
        val pow = solve("anon-blob-put", "${request.blobId}:${request.data}")
            ?: return ApiResponse(0, null, "blob unavailable: proof-of-work could not be computed")
        return try {
            val response = anonHttp.preparePost("$baseUrl/api/blob/put") {
                contentType(ContentType.Application.Json)
                // The copy replaces any pow value the caller already set.
                setBody(request.copy(pow = pow))
            }.execute()
            val code = response.status.value
            if (code in 200..299) ApiResponse(code, response.body<BlobPutResponse>(), null)
            else ApiResponse(code, null, response.bodyAsText())
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ApiResponse(0, null, e.message ?: "blob error")
        }
    }
}
