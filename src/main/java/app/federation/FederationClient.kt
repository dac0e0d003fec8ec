package app.federation

import app.tor2.ProxiedClientProvider
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

/**
 * Federation HTTP client holding the proxy-aware client provider and a lazily built HTTP client.
 */
class FederationClient(val torAware: ProxiedClientProvider) {

    /**
     * Built once on first access (30 s connect, read and write timeouts: SingletonProvider's kind
     * 0), synchronized by lazy, then reused.
     */
    val defaultClient: Lazy<OkHttpClient> = lazy {
        val unit = TimeUnit.SECONDS
        OkHttpClient.Builder().connectTimeout(30L, unit).readTimeout(30L, unit).writeTimeout(30L, unit).build()
    }

    companion object {
        @JvmField
        val jsonMediaType: MediaType = "application/json".toMediaType()
    }
}
