/*
 * Ends the current call while ignoring backend errors, resets the session, and only then switches
 * to waitingCall.
 */
package app.call

import kotlinx.coroutines.CoroutineScope

internal class EndCallAction(private val manager: CallManager, private val waitingCall: WaitingCall) {
    suspend fun run(scope: CoroutineScope) {
        manager.soundManager.stopAll()
        manager.stoppingAll = true
        runCatching { manager.callRepository.endCall(manager.callId) }
        manager.resetSession()
        manager.platformHooks.switchToWaitingCall(waitingCall)
    }
}
