package app.tor2

import app.tor.ConnectedState
import app.tor.TorManager
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

class TorProxySelector @JvmOverloads constructor(
    val config: TorManager,
    val socksOnly: Boolean = false
) : ProxySelector() {

    override fun select(uri: URI): List<Proxy> {
        // If Tor is connected, force the proxy
        if (config.isConnected()) {
            val proxy = if (socksOnly) {
                // socksOnly uses port 9061 only in ConnectedState. Otherwise the null falls
                // through to the enabled check below.
                if (config.state.value is ConnectedState) {
                    Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", 9061))
                }else{
                    null
                }
            } else {
                config.getProxy()
            }
            // A null proxy never yields an empty list. It falls through instead.
            if (proxy != null) return listOf<Proxy>(proxy)
        }

        // If Tor is enabled but no connected proxy is available, use the default SOCKS port
        return if (config.secureKeyStorage.isTorEnabled()) {
            listOf<Proxy>(Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", 9050)))
        } else {
            // Direct connection when Tor is disabled
            listOf(Proxy.NO_PROXY)
        }
    }

    /**
     * Failures are not recorded, so later select calls are unaffected by them.
     */
    override fun connectFailed(uri: URI, socketAddress: SocketAddress, ioe: IOException) {
    }
}
