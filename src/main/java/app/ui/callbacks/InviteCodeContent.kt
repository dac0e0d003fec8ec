/*
 * Shows a single-line address field with a send button, and the last lookup error below it. Every
 * keystroke is written straight into addressState, which the field and the send action share. A
 * press hands the work to a ViewModelActionLambda that holds the same state object, so it reads
 * whatever the field holds at that moment. The surrounding new-chat list only supplies the states,
 * the toast texts and the context.
 */
package app.ui.callbacks

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.tortara.app.R
import com.tortara.app.ui.viewmodel.NewChatViewModel

/**
 * Add-by-address row of the new-chat list: the address in [addressState] is sent as a contact
 * request (or a join request for a group invite), toasting [sentMessage] or [failedMessage];
 * [errorState] holds the last lookup error. [kind] 2 is the only form.
 */
class InviteCodeContent(
    private val viewModel: NewChatViewModel,
    private val addressState: MutableState<String>,
    private val errorState: State<*>,
    private val context: Context,
    private val sentMessage: String,
    private val failedMessage: String,
    private val kind: Int,
) {
    @Composable
    operator fun invoke() {
        // remember is keyed only on viewModel and context, so the action is rebuilt only when one
        // of those changes. It keeps the addressState object itself, so later edits still reach
        // it.
        val onSend = remember(viewModel, context) {
            ViewModelActionLambda(viewModel, addressState, context, sentMessage, failedMessage, 6)
        }
        // The send icon is enabled only while the address has a non-blank character, so an empty
        // or whitespace-only address never reaches the action this way. A null error value shows
        // no text under the field.
        Column(Modifier.fillMaxWidth()) {
            OutlinedTextField(
                value = addressState.value,
                onValueChange = { addressState.value = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                placeholder = { Text(stringResource(R.string.new_chat_add_by_address_hint)) },
                trailingIcon = {
                    IconButton(onClick = { onSend() }, enabled = addressState.value.isNotBlank()) {
                        Icon(Icons.AutoMirrored.Filled.Send, null)
                    }
                },
            )
            (errorState.value as String?)?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}
