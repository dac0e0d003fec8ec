package app.ui.menu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.compose2.CallChoiceSheet
import com.tortara.app.R
import com.tortara.app.domain.model.Call
import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.CallsViewModel

/**
 * Rows of the calls list: a clear-all action, then one row per call. Tapping a row selects the
 * call (the calls screen then shows [CallDialog]); the row menu deletes that one call.
 */
class CallListContent(
    private val callsState: State<List<*>>,
    private val viewModel: CallsViewModel,
    private val selectedCall: MutableState<Call?>,
) : (LazyListScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyListScope) {
        scope.item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = viewModel::clearHistory) { Text(stringResource(R.string.action_clear)) }
            }
        }
        scope.items(callsState.value as List<Call>, key = { it.id }) { call ->
            callMenuItem(call, { selectedCall.value = call }, { viewModel.deleteCall(call.id) })
        }
    }
}

/** The peer a call-choice dialog is about. */
data class CallPeer(val chatId: String, val displayName: String, val avatarUrl: String?, val initials: String)

/** Closes the call-choice dialog, then calls [call] back again: audio for kind 0, video for kind 1. */
class CallAction(
    private val onCallAction: (Call, Boolean) -> Unit,
    private val call: Call,
    private val selectedCall: MutableState<Call?>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        selectedCall.value = null
        onCallAction(call, kind == 1)
    }
}

/** Audio/video choice for calling [peer] back; the shared call-choice sheet draws it. */
@Composable
fun CallDialog(peer: CallPeer, onAudioCall: () -> Unit, onVideoCall: () -> Unit, onDismiss: () -> Unit) {
    CallChoiceSheet(
        user = User(id = peer.chatId, username = peer.displayName, avatar = peer.avatarUrl),
        onVideoCall = onVideoCall,
        onAudioCall = onAudioCall,
        onDismiss = onDismiss,
    )
}

@Composable
fun HeightSpacer(height: Float, modifier: Modifier) {
    Spacer(modifier.height(height.dp))
}
