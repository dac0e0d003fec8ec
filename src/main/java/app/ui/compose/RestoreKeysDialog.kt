/*
 * Shows a dialog where the user pastes a backup bundle and asks to restore it. The text lives in
 * remembered state for as long as the dialog stays composed. Restore passes it trimmed to
 * onRestore, and the dialog does not close itself. When canDismiss is false, there is no Cancel
 * button and back presses or outside taps do nothing, so only the caller decides when it goes
 * away.
 */
package app.ui.compose

import app.ui.theme.dialogContainerColor
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

@Composable
fun Restorekeydialog(canDismiss: Boolean, onRestore: (String) -> Unit, onDismiss: () -> Unit) {
    var bundleText = remember {
        mutableStateOf("")
    }

    // Dismiss-request handler that forwards to onDismiss only when dismissal is allowed. It is
    // rebuilt whenever canDismiss or onDismiss changes, so it never keeps an outdated flag or
    // callback.
    val valuepr = remember(canDismiss, onDismiss) {
        { if (canDismiss) {onDismiss() } }

    }
    Dialog(
        onDismissRequest = valuepr,

        content = {

            Box(
                modifier = Modifier

                    .background(dialogContainerColor(), RoundedCornerShape(16.dp))
                    .border(1.dp, app.ui.theme.AppColors.Surface3RestoreKeys.colorsubtext, RoundedCornerShape(16.dp))
                    .padding(16.dp)

            ) {
                Column(
                ) {

                    Text(
                        text = "Restore Keys",
                        style = MaterialTheme.typography.titleLarge,
                        color = AppColors.default
                    )
                    // Grows from 3 to 6 visible lines so long pasted bundles stay readable before
                    // the field scrolls.
                    OutlinedTextField(
                        value = bundleText.value,
                        onValueChange = { bundleText.value= it },
                        placeholder = { Text("Paste backup bundle") },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 3,
                        maxLines = 6
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // Both buttons take weight 1, so when Cancel is hidden the Restore button
                        // fills the whole row.
                        if (canDismiss) {
                            OutlinedButton(
                                onClick = onDismiss,
                                modifier = Modifier.weight(1f)
                            ) { Text("Cancel") }
                        }
                        // Surrounding whitespace is dropped, e.g. "  abc\n" is sent as "abc".
                        // Blank input keeps the button disabled, so onRestore never receives an
                        // empty string.
                        Button(
                            onClick = {

                             onRestore(bundleText.value.trim())
                                },
                            enabled = bundleText.value.isNotBlank(),
                            modifier = Modifier.weight(1f)
                        ) {
                            Text("Restore")
                        }
                    }

                }
            }
        }
    )

}
