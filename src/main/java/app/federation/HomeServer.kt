package app.federation

import android.content.Context
import java.util.concurrent.atomic.AtomicInteger

/**
 * Resolves the user's home server URL from the federation directory.
 */
class HomeServer(
    context: Context,
    val directory: FederationRepository,
) {
    val prefs = context.getSharedPreferences("typex_home_server", Context.MODE_PRIVATE)

    @Volatile
    var homeDomain: String? = prefs.getString("home_domain", null)

    companion object {
        @JvmField
        @Volatile
        var instance: HomeServer? = null

        /** The server every Api class and socket is addressed to until a home server is chosen. */
        const val DEFAULT_SERVER_URL = "https://messenger.example"
    }

    init {
        // Every construction replaces the stored instance, so the latest one wins.
        Companion.instance = this
    }

    val rotation = AtomicInteger(0)

    fun nextServerUrl(): String {
        val urls = serverUrls()
        // With no known servers the default URL is returned, so callers always get a URL.
        if (urls.isEmpty()) return DEFAULT_SERVER_URL
        // mod keeps the index in range even if rotation exceeds the list size.
        return urls[rotation.get().mod(urls.size)]
    }

    fun serverUrls(): List<String> {
        val server = directory.findServerByDomain(homeDomain) ?: return emptyList()
        val result = mutableListOf<String>()
        server.api.takeIf { it.isNotBlank() }?.let { result.add(it.trimEnd('/')) }
        result.addAll(server.mirrors
            .filter { it.isNotBlank() }
            .map { it.trimEnd('/') }
        )
        // distinct drops a mirror that repeats the API URL while keeping the API first.
        return result.distinct()
    }

    /** The home server's websocket URL: its ws entry, else the current server URL with a ws scheme and /ws. */
    fun wsUrl(): String =
        directory.findServerByDomain(homeDomain)?.ws?.takeIf { it.isNotBlank() }
            ?: (nextServerUrl().replaceFirst("http", "ws") + "/ws")

}
