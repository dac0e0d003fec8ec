/*
 * Sends key activations and Play purchase tokens through client, and status checks through
 * statusClient. It turns each HTTP status code into a result value, so callers branch on types and
 * never catch. Each call has two stages: a failure while sending returns early, and a failure
 * while decoding the body is caught separately.
 */
package com.tortara.app.licensing

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Ktor client for the licensing backend. [client] serves activation and purchase requests,
 * [statusClient] serves the status check.
 */
class LicenseApiClient(
    private val client: HttpClient,
    private val statusClient: HttpClient,
) {

    /**
     * Redeem a key. Always returns; network and server failures are results, not exceptions.
     */
    suspend fun activate(key: String, deviceId: String): ActivationResult {
        // An exception here returns at once, so the mapping below always has a response.
        val response = try {
            client.post("https://licensing.example/api/license/activate") {
                contentType(ContentType.Application.Json)
                setBody(ActivateBody(code = key.trim(), device_binding = deviceId))
            }
        } catch (e: Exception) {
            // Offline / DNS / TLS / timeout.
            return ActivationError(e.message ?: "network error", ErrorKind.NETWORK)
        }

        // Decoding the 200 body can throw, and this catch reports that as a NETWORK error.
        return try {
            when (response.status.value) {
                200 -> ActivationSuccess(response.body<LicenseActivation>())
                404 -> ActivationFailure.NOT_FOUND
                409 -> ActivationFailure.CONFLICT
                403 -> ActivationFailure.FORBIDDEN
                // Only 429 is RATE_LIMIT; any unlisted code, such as 400, ends as SERVER with the
                // code in its message, e.g. "HTTP 400".
                429 -> ActivationError("HTTP 429", ErrorKind.RATE_LIMIT)
                in 500..599 -> ActivationError("HTTP ${response.status.value}", ErrorKind.SERVER)
                else -> ActivationError("HTTP ${response.status.value}", ErrorKind.SERVER)
            }
        } catch (e: Exception) {
            ActivationError(e.message ?: "network error", ErrorKind.NETWORK)
        }
    }

    /**
     * Follows the same two-stage flow as activate, but sends the token without trimming and maps
     * statuses a little differently.
     */
    suspend fun playPurchase(
        purchaseToken: String,
        productId: String,
        deviceBinding: String,
    ): ActivationResult {
        val response = try {
            client.post("https://licensing.example/api/license/play") {
                contentType(ContentType.Application.Json)
                setBody(
                    PlayPurchaseBody(
                        purchase_token = purchaseToken,
                        product_id = productId,
                        device_binding = deviceBinding,
                    ),
                )
            }
        } catch (e: Exception) {
            return ActivationError(e.message ?: "network error", ErrorKind.NETWORK)
        }

        return try {
            when (response.status.value) {
                200 -> ActivationSuccess(response.body<LicenseActivation>())
                // Here 403 gives the same NOT_FOUND result as 404, where activate returns
                // FORBIDDEN.
                403, 404 -> ActivationFailure.NOT_FOUND
                409 -> ActivationFailure.CONFLICT
                429 -> ActivationError("HTTP 429", ErrorKind.RATE_LIMIT)
                else -> ActivationError("HTTP ${response.status.value}", ErrorKind.SERVER)
            }
        } catch (e: Exception) {
            ActivationError(e.message ?: "network error", ErrorKind.NETWORK)
        }
    }

    /**
     * Query the license status. Network failures and unreadable responses map to
     * [StatusResult.UNAVAILABLE].
     */
    suspend fun status(): StatusResult {
        // No request body is sent; any exception while sending gives UNAVAILABLE.
        val response = try {
            statusClient.get("https://licensing.example/api/license/status")
        } catch (e: Exception) {
            return StatusResult.UNAVAILABLE
        }
        return try {
            when (response.status.value) {
                200 -> StatusOk(response.body<LicenseStatus>())
                // A 500 gives UNKNOWN here, which differs from UNAVAILABLE: the server answered,
                // but with no usable status.
                401, 403, 404 -> StatusResult.INVALID
                else -> StatusResult.UNKNOWN
            }
        } catch (e: Exception) {
            // Truncated / malformed body (proxy HTML error page, cut connection mid-read).
            StatusResult.UNAVAILABLE
        }
    }
}
