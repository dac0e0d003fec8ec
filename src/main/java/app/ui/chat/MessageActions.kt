/*
 * Shows up to two text buttons for one message, each with a MessageMenuAction remembered per view
 * model and message and labelled from MessageActionLabels.
 */
package app.ui.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.ui.viewmodel.ChatViewModel

class MessageActions(
    val isOwnMessage: Boolean,
    val viewModel: ChatViewModel,
    val message: DecryptedMessage,
    val isEditable: Boolean,
    val isForwarded: Boolean,
    val showDialog: MutableState<Boolean>
) {

    @Composable
    operator fun invoke() {
        Column {
            if (isOwnMessage) {
                TextButton(
                    onClick = remember(viewModel, message) { MessageMenuAction(viewModel, message, showDialog, 0) },
                    content = MessageActionLabels.ownMessageAction
                )
            }
            // This test is independent of isOwnMessage. An own message that is not editable shows
            // both buttons, while an own message that is editable and not forwarded shows only the
            // first.
            if (!isEditable || isForwarded) {
                TextButton(
                    onClick = remember(viewModel, message) { MessageMenuAction(viewModel, message, showDialog, 1) },
                    content = MessageActionLabels.messageAction
                )
            }
        }
    }
}
