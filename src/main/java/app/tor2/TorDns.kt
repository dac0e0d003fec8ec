package app.tor2

import app.tor.TorManager
import okhttp3.Dns
import java.net.InetAddress
import java.net.UnknownHostException

class TorDns(val config: TorManager): Dns {

    override fun lookup(hostname: String): List<InetAddress> {
        val torEnabled = config.secureKeyStorage.isTorEnabled()

        // If Tor is enabled but NOT connected yet, block DNS to prevent leak
        if (torEnabled && !config.isConnected()) {
            throw UnknownHostException("DNS blocked: Tor is enabled but not connected. DNS resolution blocked to prevent leak for: $hostname")
        }

        // If connected, use a fake IP
        if (config.isConnected()) {
            return listOf(InetAddress.getByAddress(hostname, byteArrayOf(0,0,0,1)))
        }

        // Only use real DNS when Tor is disabled
        return try {
            InetAddress.getAllByName(hostname).toList()
        } catch (e: NullPointerException) {
            throw UnknownHostException("Broken system behaviour for dns lookup of $hostname").apply {
                initCause(e)
            }
        }
    }

    companion object
}
