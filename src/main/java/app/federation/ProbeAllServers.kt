package app.federation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Probe all servers in parallel on the IO dispatcher and wait for every result.
 */
suspend fun CoroutineScope.ProbeAllServers(
    servers: List<FedServer>,
    client: L5.w_2,
): List<Any?> =
    servers.map { server ->
        async(Dispatchers.IO) { HealthProbeAction(server, client) }
    }.awaitAll()
