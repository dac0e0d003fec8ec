package com.tortara.app.data.remote.api

import com.tortara.app.crypto.RendezvousPow
import com.tortara.app.data.remote.dto.KtCurrentKeyDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.encodeURLParameter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Client for the anonymous-mode directory. Talks to the anon host ([anonHttp]) and solves a
 * proof-of-work on every read, each endpoint under its own domain (`anon-user`, `anon-addr`,
 * `anon-search`, `anon-presence`, `anon-kt`).
 *
 * Solves go through [RendezvousPow]; a `null` solution is never reported as a network failure.
 * Callers get their usual error [ApiResponse] shape plus a distinct message: PoW could not be
 * computed.
 */
class AnonDirectoryApi(
    private val anonHttp: HttpClient,
    private val baseUrl: String,
    // Difficulty passed to every RendezvousPow solve.
    private val powBits: Int = 15,
) {
    private suspend fun get(url: String): ApiResponse<AnonUserDto> = try {
        val r = anonHttp.get(url)
        // A non-2xx response keeps the server's status code and uses the raw body text as the
        // error.
        if (r.status.value in 200..299) ApiResponse(r.status.value, r.body<AnonUserDto>(), null)
        else ApiResponse(r.status.value, null, r.bodyAsText())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        // Status 0 means no HTTP response arrived. powUnavailable uses the same code, so the two
        // cases differ only by message.
        ApiResponse(0, null, e.message ?: "anonymous directory error")
    }

    private fun powUnavailable(): ApiResponse<AnonUserDto> = ApiResponse(
        0, null, "anonymous directory unavailable: proof-of-work could not be computed",
    )

    /**
     * The solve runs on Dispatchers.Default so the proof-of-work search stays off the caller's
     * dispatcher, such as the main thread.
     */
    private suspend fun solve(domain: String, payload: String): String? =
        withContext(Dispatchers.Default) { RendezvousPow.solve(domain, payload, powBits) }

    /** `/api/anon/user?id=&pow=` — `pow` under `anon-user` over the id. */
    suspend fun getUser(userId: String): ApiResponse<AnonUserDto> {
        // The proof-of-work covers the raw userId. URL encoding is applied only when building the
        // query string.
        val pow = solve(D_USER, userId) ?: return powUnavailable()
        return get("$baseUrl/api/anon/user?id=${userId.encodeURLParameter()}&pow=${pow.encodeURLParameter()}")
    }

    /** `/api/anon/user-by-address?addr=&pow=` — `pow` under `anon-addr` over the address. */
    suspend fun getUserByAddress(address: String): ApiResponse<AnonUserDto> {
        val pow = solve(D_ADDR, address) ?: return powUnavailable()
        return get("$baseUrl/api/anon/user-by-address?addr=${address.encodeURLParameter()}&pow=${pow.encodeURLParameter()}")
    }

    /** `/api/anon/kt-current?id=&pow=` — `pow` under `anon-kt` over the id. */
    suspend fun ktCurrent(userId: String): ApiResponse<KtCurrentKeyDto> {
        // The error is built inline because powUnavailable is typed to AnonUserDto.
        val pow = solve(D_KT, userId) ?: return ApiResponse(
            0, null, "anonymous directory unavailable: proof-of-work could not be computed",
        )
        // The private get is fixed to AnonUserDto, so this block repeats its status and exception
        // handling for KtCurrentKeyDto.
        return try {
            val url = "$baseUrl/api/anon/kt-current?id=${userId.encodeURLParameter()}&pow=${pow.encodeURLParameter()}"
            val r = anonHttp.get(url)
            if (r.status.value in 200..299) ApiResponse(r.status.value, r.body<KtCurrentKeyDto>(), null)
            else ApiResponse(r.status.value, null, r.bodyAsText())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            ApiResponse(0, null, e.message ?: "anonymous directory error")
        }
    }

    /** `/api/anon/presence?id=&pow=` — `pow` under `anon-presence` over the id. */
    suspend fun presence(userId: String): ApiResponse<AnonPresenceDto> {
        val pow = solve(D_PRESENCE, userId) ?: return ApiResponse(
            0, null, "anonymous directory unavailable: proof-of-work could not be computed",
        )
        return try {
            val url = "$baseUrl/api/anon/presence?id=${userId.encodeURLParameter()}&pow=${pow.encodeURLParameter()}"
            val r = anonHttp.get(url)
            if (r.status.value in 200..299) ApiResponse(r.status.value, r.body<AnonPresenceDto>(), null)
            else ApiResponse(r.status.value, null, r.bodyAsText())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            ApiResponse(0, null, e.message ?: "anonymous directory error")
        }
    }

    /** `/api/anon/search?q=&pow=` — `pow` under `anon-search` over the query. */
    suspend fun search(query: String): ApiResponse<List<AnonUserDto>> {
        // An empty query is still solved and sent.
        val pow = solve(D_SEARCH, query) ?: return ApiResponse(
            0, null, "anonymous directory unavailable: proof-of-work could not be computed",
        )
        return try {
            val url = "$baseUrl/api/anon/search?q=${query.encodeURLParameter()}&pow=${pow.encodeURLParameter()}"
            val r = anonHttp.get(url)
            if (r.status.value in 200..299) ApiResponse(r.status.value, r.body<List<AnonUserDto>>(), null)
            else ApiResponse(r.status.value, null, r.bodyAsText())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            ApiResponse(0, null, e.message ?: "anonymous directory error")
        }
    }

    /**
     * Each endpoint has its own domain, so the same id given to getUser, ktCurrent and presence is
     * solved three times under three different domains. Renaming a constant changes every solution
     * for that endpoint.
     */
    private companion object {
        const val D_USER = "anon-user"
        const val D_ADDR = "anon-addr"
        const val D_KT = "anon-kt"
        const val D_PRESENCE = "anon-presence"
        const val D_SEARCH = "anon-search"
    }
}
