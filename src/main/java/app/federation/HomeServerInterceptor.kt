package app.federation

/**
 * Interceptor that redirects requests addressed to the default server host to the
 * current home server by swapping scheme, host and port.
 */
class HomeServerInterceptor(
    private val homeServer: HomeServer,
) : L5.t_2 {
    // Host of the default server URL, or null if it cannot be parsed.
    private val defaultHost: String? = (try {
        val builder = L5.r_2()
        builder.d(null, "https://server.example")
        builder.a()
    } catch (e: IllegalArgumentException) {
        null
    })?.d

    override fun a(chain: Q5.e_2): L5.B_2 {
        val target = homeServer.nextServerUrl()
        // An unparsable home server URL gives null, which leaves the request untouched.
        val url = try {
            val builder = L5.r_2()
            builder.d(null, target)
            builder.a()
        } catch (e: IllegalArgumentException) {
            null
        }
        val request = chain.e

        // Only requests to the default host are rewritten, and only when the target differs from
        // it; all others pass through unchanged.
        if (url != null && request.a.d == defaultHost && url.d != defaultHost) {
            val urlBuilder = request.a.f()
            urlBuilder.f(url.a)
            urlBuilder.c(url.d)
            urlBuilder.e(url.e)
            val newUrl = urlBuilder.a()
            // The rest of the original request is rebuilt unchanged around the new URL.
            val newRequest = request.b().apply { b = newUrl }.g()
            return chain.b(newRequest)
        }

        return chain.b(request)
    }
}
