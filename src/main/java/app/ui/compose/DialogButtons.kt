@file:JvmName("DialogButtons")

package app.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.ui.theme.Accent
import app.ui.theme.messageRed
import com.tortara.app.domain.model.Chat

/** A dialog button: its label and what a tap runs. */
class DialogButtonSpec(val label: String, val onClick: () -> Unit)

/** A dialog's title. */
@Composable
fun DialogTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onSurface)
}

/** The labels of a dialog's dismiss ([dismissText]) and confirm ([confirmText]) buttons, end-aligned. */
@Composable
fun DialogButtonsRow(confirmText: String, dismissText: String, modifier: Modifier) {
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
        Text(dismissText, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.width(20.dp))
        Text(confirmText, color = Accent, fontWeight = FontWeight.SemiBold)
    }
}

/** A choice of a dialog: a radio button, [checked] when chosen, and [text]. */
@Composable
fun DialogButton(text: String, modifier: Modifier, enabled: Boolean, checked: Boolean) {
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = checked, onClick = null, enabled = enabled)
        Spacer(Modifier.width(8.dp))
        Text(text, color = MaterialTheme.colorScheme.onSurface)
    }
}

/** A chat to pick in a dialog: its name, with a check while [selected]. */
@Composable
fun ChatItemRow(chat: Chat, selected: Boolean) {
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(chat.name ?: "", Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface)
        if (selected) Icon(Icons.Default.Check, null, Modifier.size(20.dp), tint = Accent)
    }
}

/** A dialog's message; an error in red. */
@Composable
fun DialogText(text: String, isError: Boolean) {
    Text(text, color = if (isError) messageRed else MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
}

/** A dialog's button from [spec]. */
@Composable
fun buttons(spec: DialogButtonSpec) {
    TextButton(onClick = spec.onClick) { Text(spec.label) }
}
