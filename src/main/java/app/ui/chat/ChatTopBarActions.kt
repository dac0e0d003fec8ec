/*
 * Draws two call buttons and an overflow menu in the caller's row, and isCompact picks the variant
 * of each. Both call buttons go to onStartCall: its second argument is true only for the video
 * button, and its third argument equals isCompact. The caller owns the menu's open state in
 * menuExpanded. The MoreVert button sets it to true, and every menu item, like the dismiss
 * request, sets it back to false after running its own action. attachmentsVisible is flipped in
 * place, and unreadCount only decides whether a badge is drawn.
 */
package app.ui.chat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Compress
import androidx.compose.material.icons.filled.Expand
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.VideoCall
import androidx.compose.material3.Badge
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.tortara.app.R
import com.tortara.app.domain.model.User
import app.ui.compose.glassIconButton

@Composable
fun RowScope.ChatTopBarActions(
    isCompact: Boolean,
    menuExpanded: MutableState<Boolean>,
    attachmentsVisible: MutableState<Boolean>,
    unreadCount: State<Long>,
    otherUser: State<User?>,
    selectedChatId: String,
    onStartCall: (String?, Boolean, Boolean) -> Unit,
    onMarkAllRead: () -> Unit,
    onClearChat: () -> Unit
) {
    // In the wide layout the chat id is worked out here and passed on. In compact mode no id is
    // passed, and the choice of target is left to onStartCall.
    if (!isCompact) {
        // The other user's id takes priority. selectedChatId is used only while otherUser
        // holds null. The id is read during composition, so the lambdas capture that pass's value.
        val chatId = otherUser.value?.id ?: selectedChatId
        glassIconButton(onClick = { onStartCall(chatId, false, false) }, contentDescription = stringResource(R.string.call), icon = Icons.Default.Call)
        Spacer(Modifier.width(8.dp))
        glassIconButton(onClick = { onStartCall(chatId, true, false) }, contentDescription = stringResource(R.string.video_call), icon = Icons.Default.VideoCall)
        Spacer(Modifier.width(8.dp))
    } else {
        // These are the same two buttons as above, but with a null id and the third flag set to
        // true. For example, the video button sends (null, true, true).
        glassIconButton(onClick = { onStartCall(null, false, true) }, contentDescription = stringResource(R.string.call), icon = Icons.Default.Call)
        Spacer(Modifier.width(8.dp))
        glassIconButton(onClick = { onStartCall(null, true, true) }, contentDescription = stringResource(R.string.video_call), icon = Icons.Default.VideoCall)
        Spacer(Modifier.width(8.dp))
    }
    // Keeping the trigger button and the DropdownMenu in one Box anchors the menu to where the
    // MoreVert button sits.
    Box {
    glassIconButton(onClick = { menuExpanded.value = true }, contentDescription = stringResource(R.string.menu_more), icon = Icons.Default.MoreVert)
    // expanded reads the state value, so setting menuExpanded from any lambda recomposes the menu
    // open or closed. onDismissRequest handles taps outside the menu and the back press.
    DropdownMenu(expanded = menuExpanded.value, onDismissRequest = { menuExpanded.value = false },
        containerColor = AccentColors.menuContainerColor(),
        shape = RoundedCornerShape(18.dp),
        border = BorderStroke(1.dp, AccentColors.borderBrush())
    ) {
        // Only one of these two items is shown. It depends on the same isCompact flag as the call
        // buttons, and it runs its callback before it closes the menu.
        if (!isCompact) {
            DropdownMenuItem(text = { Text(stringResource(R.string.toggle_compact)) }, onClick = { onMarkAllRead(); menuExpanded.value = false }, leadingIcon = { Icon(Icons.Default.Compress, contentDescription = null) })
        } else {
            DropdownMenuItem(text = { Text(stringResource(R.string.restore_layout)) }, onClick = { onClearChat(); menuExpanded.value = false }, leadingIcon = { Icon(Icons.Default.Expand, contentDescription = null) })
        }
        // A badge is shown on the attachments item only while the counter is positive
        if (!isCompact) DropdownMenuItem(text = { Text(stringResource(R.string.toggle_attachments)) }, onClick = { attachmentsVisible.value = !attachmentsVisible.value; menuExpanded.value = false }, leadingIcon = { Icon(Icons.Default.AttachFile, contentDescription = null) }, trailingIcon = if (unreadCount.value > 0L) { { Badge() } } else null)
    }
}
}
