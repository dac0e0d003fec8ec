/*
 * Draws one calls-list row and its overflow menu. Missed status, direction and the call's own type
 * choose the colours and icons, and a null peer falls back to placeholder initials and a string
 * resource. The row's click and the delete callback come from the caller, and the menu's open flag
 * is the row's only local state.
 */
@file:JvmName("CallMenu")

package app.ui.menu

import android.text.format.DateUtils
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallMade
import androidx.compose.material.icons.automirrored.filled.CallMissed
import androidx.compose.material.icons.automirrored.filled.CallReceived
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.ui.compose.AvatarImage
import app.ui.compose.UiLambda
import app.ui.theme.AppColors
import com.tortara.app.domain.model.Call
import com.tortara.app.domain.model.CallStatus

/**
 * One row of the calls list: peer, direction and time, call type, and a menu whose only item
 * ([UiLambda] kind 6) deletes the call.
 */
@Composable
fun callMenuItem(call: Call, onClick: () -> Unit, onDelete: () -> Unit) {
    // Remembered per row, so each row's menu opens on its own and starts closed again once the row
    // leaves composition.
    val menuOpen = remember { mutableStateOf(false) }
    // otherUser may be null; the avatar, initials and name all fall back below.
    val user = call.otherUser
    val missed = call.status == CallStatus.MISSED
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AvatarImage(user?.avatar, user?.initials ?: "??")
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                user?.displayName ?: stringResource(2131755740),
                color = if (missed) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Missed wins over direction: a missed outgoing call shows the missed icon, not
                // the outgoing one.
                val direction = when {
                    missed -> Icons.AutoMirrored.Filled.CallMissed
                    call.isOutgoing -> Icons.AutoMirrored.Filled.CallMade
                    else -> Icons.AutoMirrored.Filled.CallReceived
                }
                Icon(direction, null, Modifier.size(14.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                // Copied into a local so the null check smart-casts.
                val startedAt = call.startedAt
                if (startedAt != null) {
                    Spacer(Modifier.width(4.dp))
                    // Time relative to now, such as "5 minutes ago"; it is computed when the row
                    // composes and does not move forward on its own.
                    Text(
                        DateUtils.getRelativeTimeSpanString(startedAt.toEpochMilliseconds()).toString(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        // Type icon: a camera for video calls and a phone otherwise, both in the accent colour.
        Icon(if (call.isVideo) Icons.Default.Videocam else Icons.Default.Call, null, tint = AppColors.accent)
        // The Box anchors the dropdown to the menu button.
        Box {
            IconButton(onClick = { menuOpen.value = true }) { Icon(Icons.Default.MoreVert, null) }
            DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
                // The menu body gets the delete callback and the open flag, and is drawn in the
                // menu's column scope with the current composer.
                UiLambda(6, onDelete, menuOpen).invoke(this, currentComposer, 0)
            }
        }
    }
}
