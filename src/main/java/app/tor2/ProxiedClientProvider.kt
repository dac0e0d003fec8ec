package app.tor2

import app.tor.TorManager
import L5.w_2
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit

class ProxiedClientProvider(val config: TorManager) {
    var cachedClient: w_2? = null
    var cachedTorClient: w_2? = null

    fun buildClient(baseClient: w_2): w_2 {
        // Being enabled alone is enough for the Tor branch, so an enabled but disconnected Tor
        // never falls back to a direct client.
        val shouldUseTor = config.isConnected() || config.secureKeyStorage.isTorEnabled()

        return if (shouldUseTor) {
            // While disconnected, the client is rebuilt on every call to pick up the current
            // proxy. Once connected, the cached one is reused.
            if (cachedTorClient == null || !config.isConnected()) {
                val proxy = config.getProxy()
                    ?: Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", 9050))
                val builder = baseClient.a()
                // Drop state tied to the previous proxy
                if (proxy != builder.l) builder.B = null
                builder.l = proxy
                val unit = TimeUnit.SECONDS
                builder.b(60L, unit)
                builder.e(60L, unit)
                builder.f(60L, unit)
                builder.h = false
                builder.i = false
                cachedTorClient = w_2(builder)
            }
            cachedTorClient!!
        } else {
            // The direct client is built once, then reused for the provider's lifetime.
            if (cachedClient == null) {
                val builder = baseClient.a()
                val proxy = Proxy.NO_PROXY
                if (proxy != builder.l) builder.B = null
                builder.l = proxy
                cachedClient = w_2(builder)
            }
            cachedClient!!
        }
    }

    companion object
}
