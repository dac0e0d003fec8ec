package app.call

import kotlinx.coroutines.CoroutineScope

/**
 * Full end-call sequence: stop sounds, play end tone, notify backend, reset session.
 */
internal class EndCallAndCleanup(private val manager: CallManager) {
    suspend fun run(scope: CoroutineScope) {
        manager.soundManager.stopAll()
        manager.soundManager.playCallEndedTone()
        manager.stoppingAll = true
        // resetSession runs even if endCall throws.
        try {
            manager.callRepository.endCall(manager.callId)
        } finally {
            manager.resetSession()
        }
    }
}
