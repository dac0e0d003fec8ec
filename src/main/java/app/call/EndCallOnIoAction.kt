/*
 * Runs EndCallByIdAction on Dispatchers.IO and suspends until it finishes.
 */
package app.call

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EndCallOnIoAction(private val manager: CallManager, private val callId: String) {
    suspend fun run() { withContext(Dispatchers.IO) { EndCallByIdAction(manager, callId).run(this) } }
}
