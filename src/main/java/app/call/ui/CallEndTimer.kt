/*
 * Closes the call screen after a pause: one second for EndedState, or 2.5 seconds for a CallError,
 * which first ends the call through the view model; any other state returns at once.
 */
package app.call.ui

import androidx.compose.runtime.State
import app.call.CallError
import app.call.CallState
import app.call.EndedState
import com.tortara.app.ui.viewmodel.CallViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class CallEndTimer(
    private val onEnd: () -> Unit,
    private val viewModel: CallViewModel,
    private val callState: State<CallState>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit {
        // State is read once before the delay, so a change during the wait does not redirect this
        // run.
        if (callState.value != EndedState) {
            if (callState.value is CallError) {
                delay(2500)
                // endCall runs before onEnd, so the view model ends the call before the screen
                // closes.
                viewModel.endCall()
                onEnd()
            }
        } else {
            delay(1000)
            onEnd()
        }
    }
}
