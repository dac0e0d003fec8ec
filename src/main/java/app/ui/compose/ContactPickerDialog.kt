package app.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ui.compose2.ItemData

@Composable
fun showcontactdialog(contacts: List<ItemData>, onPick: (ItemData) -> Unit, onDismiss: () -> Unit){
    // Turning off the platform default width lets the content pick its own width. A back press or
    // an outside tap calls onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        ContactPickerContent(contacts, onPick, onDismiss)
    }
}
