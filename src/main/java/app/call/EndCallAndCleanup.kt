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
        // This call is not wrapped in runCatching, so if endCall throws, resetSession is skipped.
        manager.callRepository.endCall(manager.callId)
        manager.resetSession()
    }
}
