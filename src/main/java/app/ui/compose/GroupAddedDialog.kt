/*
 * Wraps the group-added content in a dialog; mode 0 draws it on a framed surface.
 */
package app.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog

@Composable
fun GroupAddedDialog(groupName: String, onOpen: () -> Unit, onDismiss: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        GroupAddedDialogContent(0, groupName, onOpen).Content()
    }
}
