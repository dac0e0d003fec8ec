package com.tortara.app.data.remote.api

import com.tortara.app.crypto.HashUtils
import com.tortara.app.crypto.RendezvousPadding
import com.tortara.app.crypto.RendezvousPow
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Talks to the relay's anonymous-mailbox endpoints over the dedicated [anon] client.
 */
class RendezvousApi(
    private val anon: HttpClient,
    private val baseUrl: String,
    /** PoW difficulty (bits) this client solves. */
    private val powBits: Int = 15,
) {

    /** Solves the rendezvous proof-of-work on [Dispatchers.Default]; null when no proof is available. */
    private suspend fun solvePow(rid: String, payload: String): String? =
        withContext(Dispatchers.Default) { RendezvousPow.solve(rid, payload, powBits) }

    suspend fun send(request: RendezvousSendRequest): ApiResponse<RendezvousSendResponse> {
        // Pad to a fixed bucket before the proof-of-work, which is computed over the padded payload.
        val sealed = if (PAD_ON_SEND) RendezvousPadding.pad(request.sealedPayload) else request.sealedPayload
        // A null proof returns before any request is made, so no payload is sent without a proof.
        val pow = solvePow(request.rendezvousId, sealed)
            ?: return anonUnavailable("proof-of-work could not be computed")
        try {
            val res = anon.post("$baseUrl/api/rendezvous/anon/send") {
                contentType(ContentType.Application.Json)
                setBody(
                    RendezvousAnonSendRequest(
                        rendezvousId = request.rendezvousId,
                        sealedPayload = sealed,
                        kind = request.kind,
                        pow = pow,
                        destDomain = request.destDomain,
                    ),
                )
            }
            return if (res.status.value in 200..299) {
                ApiResponse(res.status.value, res.body<RendezvousSendResponse>(), null)
            } else {
                ApiResponse<RendezvousSendResponse>(res.status.value, null, res.bodyAsText())
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            // Any failure of the request is returned as an unavailable-channel response instead of thrown.
            return anonUnavailable(e.message ?: "anonymous channel error")
        }
    }

    /**
     * Code 0 means no HTTP exchange took place. A default body is still supplied so callers get a
     * non-null body.
     */
    private fun anonUnavailable(detail: String) = ApiResponse<RendezvousSendResponse>(
        0, RendezvousSendResponse(0L, false), "anonymous channel unavailable: $detail",
    )

    suspend fun fetch(
        rid: String,
        since: Long,
        inboxProof: String? = null,
    ): ApiResponse<RendezvousFetchResponse> {
        // The proof covers the id and the cursor string, for example "fetch:42" when since is 42.
        // Each new since value needs a fresh proof.
        val pow = solvePow(rid, "fetch:$since")
            ?: return ApiResponse(0, RendezvousFetchResponse(emptyList(), false), "pow-unavailable")
        // The id and the proof are URL-encoded; since is a Long and needs no encoding.
        val url = "$baseUrl/api/rendezvous/anon/fetch?rid=${rid.encodeURLParameter()}" +
            "&since=$since&pow=${pow.encodeURLParameter()}"
        val response: ApiResponse<RendezvousFetchResponse> = try {
            val res = if (inboxProof != null) {
                // The inbox proof header is sent only when the caller has one.
                anon.get(url) { header(INBOX_PROOF_HEADER, inboxProof) }
            } else {
                anon.get(url)
            }
            if (res.status.value !in 200..299) {
                ApiResponse<RendezvousFetchResponse>(res.status.value, null, res.bodyAsText())
            } else {
                ApiResponse(res.status.value, res.body<RendezvousFetchResponse>(), null)
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            // Failures return an empty page instead of throwing.
            return ApiResponse(0, RendezvousFetchResponse(emptyList(), false), e.message)
        }
        // Error responses and empty bodies are returned unchanged, with no unpadding attempted.
        if (!response.isSuccessful) return response
        var body = response.body() ?: return response
        // Strip the send-side padding from each fetched blob.
        if (PAD_ON_SEND) {
            body = body.copy(
                items = body.items.map { it.copy(sealedPayload = RendezvousPadding.unpad(it.sealedPayload)) },
            )
        }
        // The response is rebuilt so callers receive the unpadded items with the original status
        // code.
        return ApiResponse(response.code(), body, null)
    }

    /** Registers a wake token for a set of rendezvous ids over the anonymous channel. */
    suspend fun registerWake(request: RendezvousWakeRequest): ApiResponse<Unit> {
        // Empty ids or a blank token are rejected before any proof-of-work is spent.
        if (request.rids.isEmpty() || request.fcmToken.isBlank()) return ApiResponse(0, null, "no rids/token")
        // The token is hashed locally; the proof-of-work binds that hash to the hash of the sorted id set.
        val tokenHash = HashUtils.sha256Hex("rdv-wake:" + request.fcmToken)
        // Sorting makes the hash depend on the set, not its order: ["b","a"] and ["a","b"] both
        // hash "a,b". Repeated ids are kept, so they change the hash.
        val rsetHash = HashUtils.sha256Hex(request.rids.sorted().joinToString(","))
        val pow = solvePow(rsetHash, tokenHash) ?: return ApiResponse(0, null, "pow-unavailable")
        return try {
            val res = anon.post("$baseUrl/api/rendezvous/anon/register-wake") {
                contentType(ContentType.Application.Json)
                setBody(RendezvousAnonWakeRequest(request.rids, tokenHash, request.fcmToken, pow))
            }
            if (res.status.value in 200..299) ApiResponse(res.status.value, res.body<Unit>(), null)
            else ApiResponse(res.status.value, null, res.bodyAsText())
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ApiResponse(0, null, e.message)
        }
    }

    companion object {
        const val INBOX_PROOF_HEADER = "X-Inbox-Proof"

        /**
         * Pads every anonymous send to a fixed bucket and strips the padding from every fetched blob.
         */
        const val PAD_ON_SEND = true
    }
}
