package tabs

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.menu.ScreenLambda
import com.tortara.app.domain.model.Call
import com.tortara.app.ui.viewmodel.CallsViewModel

/**
 * Calls tab of the main screen: the call history (body: [ScreenLambda] tag 0). [onCall] starts a
 * call back to a call's peer, true for video. A null [viewModel] takes the screen's own one.
 */
@Composable
fun tabScreen(modifier: Modifier, onCall: (Call, Boolean) -> Unit, onSettings: () -> Unit, viewModel: CallsViewModel?) {
    val model: CallsViewModel = viewModel ?: hiltViewModel()
    val calls = model.calls.collectAsState()
    // The call whose audio/video choice is open; null while no choice is shown.
    val selectedCall = remember { mutableStateOf<Call?>(null) }
    val body = rememberComposableLambda(1453303837, true, ScreenLambda(onSettings, calls, model, selectedCall, onCall, 0))
    Scaffold(
        modifier = modifier,
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        body.invoke(padding, currentComposer, 0)
    }
}
