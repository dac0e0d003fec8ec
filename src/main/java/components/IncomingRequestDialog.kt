package components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import app.ui.theme.dialogContainerColor
import com.tortara.app.R

/**
 * A request from [name] (contact or group join) to accept or decline. [title] and [message] default
 * to the name and the incoming-request text; once accepted, the accept button shows
 * [acceptingLabel] and both buttons stay disabled.
 */
@Composable
fun IncomingRequestDialog(
    name: String,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
    acceptingLabel: String? = null,
    title: String? = null,
    message: String? = null,
    acceptLabel: String? = null,
) {
    var accepting by remember(name) { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = {},
        title = { Text(title ?: name) },
        text = { Text(message ?: stringResource(R.string.incoming_request)) },
        confirmButton = {
            TextButton(onClick = { accepting = true; onAccept() }, enabled = !accepting) {
                Text(if (accepting) acceptingLabel ?: stringResource(R.string.accepting) else acceptLabel ?: stringResource(R.string.call_accept))
            }
        },
        dismissButton = {
            TextButton(onClick = onDecline, enabled = !accepting) { Text(stringResource(R.string.call_reject)) }
        },
        containerColor = dialogContainerColor(),
    )
}
