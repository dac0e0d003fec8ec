package app.federation

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor that redirects requests addressed to the default server host to the
 * current home server by swapping scheme, host and port.
 */
class HomeServerInterceptor(
    private val homeServer: HomeServer,
) : Interceptor {
    // Host of the default server URL, or null if it cannot be parsed.
    private val defaultHost: String? = HomeServer.DEFAULT_SERVER_URL.toHttpUrlOrNull()?.host

    override fun intercept(chain: Interceptor.Chain): Response {
        val target = homeServer.nextServerUrl()
        // An unparsable home server URL gives null, which leaves the request untouched.
        val url = target.toHttpUrlOrNull()
        val request = chain.request()

        // Only requests to the default host are rewritten, and only when the target differs from
        // it; all others pass through unchanged.
        if (url != null && request.url.host == defaultHost && url.host != defaultHost) {
            val urlBuilder = request.url.newBuilder()
            urlBuilder.scheme(url.scheme)
            urlBuilder.host(url.host)
            urlBuilder.port(url.port)
            val newUrl = urlBuilder.build()
            // The rest of the original request is rebuilt unchanged around the new URL.
            val newRequest = request.newBuilder().url(newUrl).build()
            return chain.proceed(newRequest)
        }

        return chain.proceed(request)
    }
}
