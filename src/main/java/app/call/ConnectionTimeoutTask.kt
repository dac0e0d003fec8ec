package app.call

import kotlinx.coroutines.delay

/** 30 sn yeniden bağlanma zaman aşımı — hâlâ yeniden bağlanıyorsa bağlantı hatası. */
class ConnectionTimeoutTask(private val manager: CallManager) {
    suspend fun run() {
        delay(30_000)
        // Acts only if the call is still RECONNECTING after 30 s. A reconnect or an end in the
        // meantime leaves the call untouched.
        if (manager.callStateHolder.value == CallState.Reconnecting) {
            manager.soundManager.stopAll()
            manager.callStateHolder.value =
                CallError(manager.callStrings.errConnectionFailed())
            manager.finishCall()
        }
    }
}
