/*
 * Hands out an OkHttpClient derived from a base client, either routed through a SOCKS proxy or
 * forced direct, and caches one of each. The proxied branch is used when TorManager reports a
 * connection or Tor is enabled in storage. Each cached client keeps the settings of the baseClient
 * it was built from, and later base clients are used only when a rebuild happens.
 */
package app.tor2

import app.tor.TorManager
import okhttp3.OkHttpClient
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit

class ProxiedClientProvider(val config: TorManager) {
    var cachedClient: OkHttpClient? = null
    var cachedTorClient: OkHttpClient? = null

    fun buildClient(baseClient: OkHttpClient): OkHttpClient {
        val shouldUseTor = config.isConnected() || config.secureKeyStorage.isTorEnabled()

        return if (shouldUseTor) {
            // While Tor is only enabled and not connected, this rebuilds on every call and
            // re-reads getProxy; once connected, the cached client is reused.
            if (cachedTorClient == null || !config.isConnected()) {
                // When getProxy gives null, this uses the local SOCKS port 9050.
                val proxy = config.getProxy()
                    ?: Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", 9050))
                val builder = baseClient.newBuilder()
                // proxy() drops state tied to the previous proxy
                builder.proxy(proxy)
                val unit = TimeUnit.SECONDS
                builder.connectTimeout(60L, unit)
                builder.readTimeout(60L, unit)
                builder.writeTimeout(60L, unit)
                // Redirects are not followed, so the caller gets a redirect response as it is.
                builder.followRedirects(false)
                builder.followSslRedirects(false)
                cachedTorClient = builder.build()
            }
            cachedTorClient!!
        } else {
            if (cachedClient == null) {
                val builder = baseClient.newBuilder()
                // NO_PROXY makes the client connect directly, even if baseClient had a proxy or
                // proxy selector.
                builder.proxy(Proxy.NO_PROXY)
                cachedClient = builder.build()
            }
            cachedClient!!
        }
    }

    companion object
}
