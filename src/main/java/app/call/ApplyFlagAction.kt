/*
 * Delegates to CallManager.loadIceServers and passes the enabled flag unchanged.
 */
package app.call

import kotlinx.coroutines.CoroutineScope

internal class ApplyFlagAction(private val manager: CallManager, private val enabled: Boolean) {
    suspend fun run(scope: CoroutineScope) = manager.loadIceServers(enabled)
}
