/*
 * Sets visible to false three seconds after it starts, but only when the call is connected,
 * visible is true and autoHide is on; otherwise it returns without waiting.
 */
package app.call.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.call.CallState
import app.call.CallStatusConnected
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ResetStateAfterDelay(
    private val autoHide: Boolean,
    private val callState: State<CallState>,
    private val visible: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit {
        if (callState.value == CallStatusConnected && visible.value && autoHide) {
            // Conditions are checked only before the wait, so visible is cleared even if the call
            // state changes during those three seconds.
            delay(3000)
            visible.value = false
        }
    }
}
