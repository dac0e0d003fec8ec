package app.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.tortara.app.data.OnlineStatusManager
import com.tortara.app.data.remote.websocket.WebSocketClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Follows the process lifecycle (TypexApplication registers it on ProcessLifecycleOwner): [state]
 * is true while the app is in the foreground, and the websocket reports presence online in the
 * foreground and offline in the background.
 */
class AppLifecycleObserver(
    private val webSocketClient: WebSocketClient,
    private val onlineStatusManager: OnlineStatusManager,
) : DefaultLifecycleObserver {

    private val _state = MutableStateFlow(false)
    val state: StateFlow<Boolean> = _state.asStateFlow()

    override fun onStart(owner: LifecycleOwner) {
        _state.value = true
        webSocketClient.setPresence(true)
        onlineStatusManager.refreshOnlineStatuses()
    }

    override fun onStop(owner: LifecycleOwner) {
        _state.value = false
        webSocketClient.setPresence(false)
    }
}
