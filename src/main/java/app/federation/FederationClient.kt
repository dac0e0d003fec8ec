package app.federation

import app.tor2.ProxiedClientProvider

/**
 * Federation HTTP client holding the proxy-aware client provider and a lazily built HTTP client.
 */
class FederationClient(private val torAware: ProxiedClientProvider) {

    /**
     * Built once from kind 0 on first access, synchronized by lazy, then reused.
     */
    private val httpClient = lazy(SingletonProvider(0))

    companion object {
        private val jsonMediaType: L5.u_2 = q1.a_2.P("application/json")
    }
}
