/*
 * Adds the entries of a message's context menu to the caller's column in a fixed order: reply,
 * copy, forward, edit, pin, delete, react. Copy and forward always appear. Reply and pin appear
 * only when their callbacks are non-null, while edit, delete and react depend on boolean flags, so
 * those callbacks are passed even when they go unused. Every entry runs its action and then sets
 * expanded to false, which closes the menu that owns this state.
 */
package app.ui.chat

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Forward
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Reply
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.tortara.app.R

@Composable
fun ColumnScope.MessageMenuItems(
    canEdit: Boolean,
    canDelete: Boolean,
    canReact: Boolean,
    onReact: () -> Unit,
    onCopy: () -> Unit,
    onForward: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onPin: (() -> Unit)?,
    onReply: (() -> Unit)?,
    expanded: MutableState<Boolean>
) {
    // onReply is a parameter, so the null check smart-casts it and it can be called directly
    // inside the click lambda.
    if (onReply != null) DropdownMenuItem(text = { Text(stringResource(R.string.reply)) }, onClick = { onReply(); expanded.value = false }, leadingIcon = { Icon(Icons.Default.Reply, contentDescription = null) })
    DropdownMenuItem(text = { Text(stringResource(R.string.copy)) }, onClick = { onCopy(); expanded.value = false }, leadingIcon = { Icon(Icons.Default.ContentCopy, contentDescription = null) })
    DropdownMenuItem(text = { Text(stringResource(R.string.forward)) }, onClick = { onForward(); expanded.value = false }, leadingIcon = { Icon(Icons.Default.Forward, contentDescription = null) })
    if (canEdit) DropdownMenuItem(text = { Text(stringResource(R.string.edit)) }, onClick = { onEdit(); expanded.value = false }, leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) })
    // Pin depends on a null callback, not a flag. For example, with canEdit true, onPin null and
    // canDelete true, the menu reads copy, forward, edit, delete, with reply added in front when
    // onReply is set.
    if (onPin != null) DropdownMenuItem(text = { Text(stringResource(R.string.pin)) }, onClick = { onPin(); expanded.value = false }, leadingIcon = { Icon(Icons.Default.PushPin, contentDescription = null) })
    if (canDelete) DropdownMenuItem(text = { Text(stringResource(R.string.delete_action)) }, onClick = { onDelete(); expanded.value = false }, leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) })
    // React is always last, so adding a new entry above it keeps react at the bottom of the menu.
    if (canReact) DropdownMenuItem(text = { Text(stringResource(R.string.react)) }, onClick = { onReact(); expanded.value = false }, leadingIcon = { Icon(Icons.Default.EmojiEmotions, contentDescription = null) })
}
