/*
 * Shows a modal list of contacts for the user to pick from. ContactPickerDialog wraps
 * ContactPickerContent in a Dialog and passes both callbacks through. Tapping a row calls the
 * selection callback; the Cancel button, a back press or an outside tap call onDismiss. Neither
 * callback closes the dialog by itself, so the caller must stop composing it.
 */
package app.ui.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.tortara.app.R
import com.tortara.app.domain.model.Contact

@Composable
fun ContactPickerDialog(contacts: List<Contact>, onContactSelected: (Contact) -> Unit, onDismiss: () -> Unit){
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        ContactPickerContent(contacts, onContactSelected, onDismiss)
    }
}

/** A card listing [contacts]; tapping one calls [onPick] with it. */
@Composable
private fun ContactPickerContent(contacts: List<Contact>, onPick: (Contact) -> Unit, onDismiss: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column(modifier = Modifier.padding(vertical = 16.dp)) {
            Text(
                text = stringResource(R.string.call_add_user),
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
            )
            // Caps the list at 400dp high; longer lists scroll inside that space.
            LazyColumn(modifier = Modifier.heightIn(max = 400.dp)) {
                // Rows are keyed by userId, so each contact needs a distinct userId because
                // Compose rejects duplicate keys. clickable comes before padding, so the whole
                // padded row is the tap target.
                items(contacts, key = { it.userId }) { contact ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { onPick(contact) }
                            .padding(horizontal = 20.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A contact with no user passes a null avatar URI alongside its initials.
                        AvatarImage(avatarUri = contact.user?.avatar, initials = contact.initials, size = 40.dp)
                        Spacer(modifier = Modifier.width(12.dp))
                        Text(contact.displayName, style = MaterialTheme.typography.bodyLarge)
                    }
                }
            }
            // Cancel sits at the end of a row below the list, so it stays visible however long the
            // list is.
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
            }
        }
    }
}
