/*
 * Ends the call with the given id on the backend, and any failure is caught and discarded.
 */
package app.call

import kotlinx.coroutines.CoroutineScope

internal class EndCallByIdAction(private val manager: CallManager, private val callId: String) {
    suspend fun run(scope: CoroutineScope) { runCatching { manager.callRepository.endCall(callId) }.onFailure { e -> e.message } }
}
