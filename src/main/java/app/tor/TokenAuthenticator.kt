/*
 * Handles OkHttp authentication challenges by refreshing the bearer token and replaying the
 * request with the new token. authenticate reads the stored token, then checks it again under a
 * lock that every instance shares, so concurrent failures cause only one refresh. It then calls
 * refreshToken, which posts the old token to the server's refresh endpoint and saves the token
 * that comes back. A refresh rejected with 401 or 403 marks the session as expired.
 */
package app.tor

import app.federation.ServerConfig
import com.tortara.app.crypto.SecureKeyStorage
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route

class TokenAuthenticator(
    private val secureKeyStorage: SecureKeyStorage,
    private val refreshClient: OkHttpClient,
    private val sessionExpiryState: TokenRefreshPolicy
) : Authenticator {

    companion object {
        private const val MAX_ATTEMPTS = 2

        private val lock = Any()
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        // responseCount is 1 for a first 401 and 2 when the retried request also failed, so with
        // MAX_ATTEMPTS at 2 only one refresh is tried per request.
        if (response.responseCount() >= MAX_ATTEMPTS) return null

        val currentToken = secureKeyStorage.getAuthToken() ?: return null

        synchronized(lock) {
            // Check if another thread already refreshed
            val latestToken = secureKeyStorage.getAuthToken() ?: return null
            // A different token means another thread refreshed while this one waited for the lock,
            // so the request is retried with that token and no new refresh is made.
            if (latestToken != currentToken) {
                return response.request.newBuilder()
                    .header("Authorization", "Bearer $latestToken")
                    .build()
            }

            val newToken = refreshToken(currentToken) ?: return null
            secureKeyStorage.saveAuthToken(newToken)

            return response.request.newBuilder()
                .header("Authorization", "Bearer $newToken")
                .build()
        }
    }

    private fun refreshToken(oldToken: String): String? {
        var refreshResponse: Response? = null
        return try {
            val refreshRequest = Request.Builder()
                .url("${ServerConfig.getServerUrl()}/api/auth/refresh")
                .post(ByteArray(0).toRequestBody(null, 0, 0))
                .header("Authorization", "Bearer $oldToken")
                .build()

            refreshResponse = refreshClient.newCall(refreshRequest).execute()
            if (refreshResponse.isSuccessful) {
                val body = refreshResponse.body?.string() ?: return null
                val json = Json.parseToJsonElement(body).jsonObject
                // A missing, null or empty token field yields null, so authenticate gives up.
                json["token"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotEmpty() }
            } else {
                // Refresh rejected: mark the session as expired
                if (refreshResponse.code == 401 || refreshResponse.code == 403) {
                    sessionExpiryState.sessionExpired.value = true
                }
                null
            }
        } catch (e: Exception) {
            // Network and JSON parse failures also give up, and they leave the session-expired
            // flag unchanged.
            null
        } finally {
            refreshResponse?.close()
        }
    }

    private fun Response.responseCount(): Int {
        var count = 1
        var priorResponse = priorResponse
        while (priorResponse != null) {
            count++
            priorResponse = priorResponse.priorResponse
        }
        return count
    }
}
