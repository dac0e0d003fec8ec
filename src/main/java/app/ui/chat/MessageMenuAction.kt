package app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.tortara.app.R
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.ui.viewmodel.ChatViewModel

/**
 * A button action of [MessageActions]: kind 0 (own messages) deletes [message] for everyone, any
 * other kind deletes it for this device only. Either closes the dialog.
 */
class MessageMenuAction(
    val viewModel: ChatViewModel,
    val message: DecryptedMessage,
    val showDialog: MutableState<Boolean>,
    val kind: Int
) : () -> Unit {
    override fun invoke() {
        if (kind == 0) viewModel.deleteForEveryone(message.id) else viewModel.deleteForMe(message.id)
        showDialog.value = false
    }
}

/** Labels of the [MessageActions] buttons, in the same order as [MessageMenuAction]'s kinds. */
object MessageActionLabels {
    val ownMessageAction: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.delete_for_everyone)) }
    val messageAction: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.delete_for_me)) }
}
