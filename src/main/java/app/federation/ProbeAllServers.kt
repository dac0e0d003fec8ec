package app.federation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import okhttp3.OkHttpClient

/**
 * Probe all servers in parallel on the IO dispatcher and wait for every result.
 */
suspend fun CoroutineScope.ProbeAllServers(
    servers: List<FedServer>,
    client: OkHttpClient,
): List<Pair<FedServer, Long>> =
    servers.map { server ->
        async(Dispatchers.IO) { HealthProbeAction(server, client).invoke() }
    }.awaitAll()
