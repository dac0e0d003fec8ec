/*
 * Fills a flow row with the call controls by building a ScreenContentLambda from the screen flags
 * and state holders and running it at once on this row scope.
 */
package app.call.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.call.CallState
import com.tortara.app.ui.viewmodel.CallViewModel

/** The call controls row of [CallControlsContent]; the body is [ScreenContentLambda] kind 0. */
@Composable
fun FlowRowScope.CallControlActions(
    isPip: Boolean,
    viewModel: CallViewModel,
    isMuted: State<Boolean>,
    callState: State<CallState>,
    isSpeakerOn: State<Boolean>,
    isCameraOn: State<Boolean>,
    isScreenShared: State<Boolean>,
    showParticipants: MutableState<Boolean>,
) {
    // The lambda is built anew on each recomposition, and the trailing (this) hands it the
    // FlowRowScope as its receiver.
    ScreenContentLambda(isPip, viewModel, isMuted, callState, isSpeakerOn, isCameraOn, isScreenShared, showParticipants)(this)
}
