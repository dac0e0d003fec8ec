package app.federation

import android.content.Context
import android.content.SharedPreferences
import app.tor2.ProxiedClientProvider
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Keeps the federation server list cached in private preferences and orders it by probed response
 * time when asked for ICE entries.
 */
class FederationRepository(
    context: Context,
    val torAware: ProxiedClientProvider,
) {
    val prefs: SharedPreferences =
        context.getSharedPreferences("typex_federation", Context.MODE_PRIVATE)

    /**
     * Replaced as a whole rather than mutated, so readers on other threads see either the old list
     * or the new one.
     */
    @Volatile var servers: List<FedServer> = emptyList()
    @Volatile var version: Long = 0L

    // Shared base client, created on first use; the probe derives a
    // short-timeout copy from it.
    val httpClient: Lazy<OkHttpClient> = lazy { OkHttpClient() }

    init {
        // Any parse failure, including a missing "domain" or "api" hitting !!, drops the whole
        // cached list to empty instead of failing construction.
        servers = runCatching {
            prefs.getString(KEY_SERVERS, null)?.let { raw ->
                val arr = Json.parseToJsonElement(raw).jsonArray
                arr.map { el ->
                    val o = el.jsonObject
                    FedServer(
                        domain   = o["domain"]!!.jsonPrimitive.content,
                        api      = o["api"]!!.jsonPrimitive.content,
                        ws       = o["ws"]?.jsonPrimitive?.contentOrNull ?: "",
                        onion    = o["onion"]?.jsonPrimitive?.contentOrNull ?: "",
                        mirrors  = parseStringList(o["mirrors"] as? JsonArray),
                        stun     = parseStringList(o["stun"] as? JsonArray),
                        turn     = parseStringList(o["turn"] as? JsonArray),
                        turnUsername = o["turn_username"]?.jsonPrimitive?.contentOrNull?.ifBlank { null },
                        turnCredential = o["turn_credential"]?.jsonPrimitive?.contentOrNull?.ifBlank { null },
                    )
                }
            } ?: emptyList()
        }.getOrDefault(emptyList())
        version = prefs.getLong(KEY_VERSION, 0L)
    }

    /** Finds a cached server by domain, ignoring case and surrounding whitespace. */
    fun findServerByDomain(domain: String?): FedServer? {
        // A null or blank domain never matches.
        if (domain.isNullOrBlank()) return null
        return servers.firstOrNull { it.domain.equals(domain.trim(), ignoreCase = true) }
    }

    /**
     * Builds the ICE server entries: each server's STUN URLs without
     * credentials and its TURN URLs with their username and credential.
     */
    suspend fun buildIceGroups(): List<IceEntry> {
        val snapshot = loadServers()
        return snapshot.flatMap { s ->
            buildList {
                // A server with neither STUN nor TURN URLs adds no entries.
                if (s.stun.isNotEmpty()) add(IceEntry(urls = s.stun, username = null, credential = null))
                if (s.turn.isNotEmpty()) add(
                    IceEntry(
                        urls = s.turn,
                        username = s.turnUsername,
                        credential = s.turnCredential,
                    )
                )
            }
        }
    }

    /**
     * Returns the cached server list. With more than one server, each is
     * probed in parallel over a short-timeout client and the list is ordered
     * by response time.
     */
    suspend fun loadServers(): List<FedServer> {
        // Read once so the probe and the ranking work on one snapshot even if the list is replaced
        // meanwhile.
        val current = servers
        // Zero or one server leaves nothing to rank, so no network is touched.
        if (current.size <= 1) return current
        // Each phase is capped at 3 seconds, so a dead server costs at most about 3 s to connect
        // plus 3 s to read.
        val client = httpClient.value.newBuilder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build()
        val ranked = coroutineScope {
            current.map { server ->
                async(Dispatchers.IO) {
                    val started = System.currentTimeMillis()
                    // A thrown exception and a non-success status both count as unreachable.
                    val reachable = runCatching { httpGet(client, server.api) != null }.getOrDefault(false)
                    // Unreachable servers get Long.MAX_VALUE so they sort last: timings 120,
                    // unreachable, 40 ms give the order 40, 120, unreachable.
                    val elapsed = if (reachable) System.currentTimeMillis() - started else Long.MAX_VALUE
                    server to elapsed
                }
            }.awaitAll()
        }
        // The sort is stable, so equal times, including several unreachable servers, keep their
        // cached order.
        return ranked.sortedWith(compareBy { it.second }).map { it.first }
    }

    /** Fetches and verifies the signed server list; true when a list was stored (ServerListRefresher). */
    suspend fun refreshServers(): Boolean = coroutineScope { ServerListRefresher(this@FederationRepository) }

    // Plain GET; the body is returned only for a successful response.
    fun httpGet(client: OkHttpClient, url: String): String? {
        val request = Request.Builder().url(url).method("GET", null).build()
        // use closes the response even when the body is not read.
        return client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) null else response.body?.string()
        }
    }

    companion object {
        private const val KEY_SERVERS = "servers"
        private const val KEY_VERSION = "version"

        // Keeps the non-blank primitive values; other elements are skipped. No array gives an empty list.
        fun parseStringList(array: JsonArray?): List<String> =
            array.orEmpty().mapNotNull { el -> (el as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() } }
    }
}
