/*
 * Shows the size of a snapshot list in the title style through a formatted string resource, and
 * gives a close button that empties the same list. Both composables take the same list, so
 * clearing it through the button changes the number the title shows.
 */
package app.ui.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tortara.app.R
import app.ui.compose.glassIconButton

@Composable
fun ChatTitleSlot(messages: SnapshotStateList<*>) {
    // The title reads messages.size from a SnapshotStateList during composition, so clearing or
    // changing the list recomposes this Text with the new count.
    Text(
        stringResource(R.string.chat_participants, messages.size),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold
    )
}

@Composable
fun ChatCloseSelectionButton(messages: SnapshotStateList<*>) {
    // The list holds the selected ids, so closing the selection empties it.
    glassIconButton(
        onClick = { messages.clear() },
        contentDescription = stringResource(R.string.clear),
        modifier = Modifier.padding(start = 8.dp),
        icon = Icons.Default.Close
    )
}
