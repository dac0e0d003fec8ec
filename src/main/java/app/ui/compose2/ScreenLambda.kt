/*
 * Composables for building contacts and groups: a search-result row with an add button, the
 * create-group top bar, and the send button that requests a contact by key. None remembers state
 * of its own; each reads the State or MutableState its caller passes and either writes back to it
 * or calls the view model.
 */
package app.ui.compose2

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tortara.app.domain.model.User
import app.ui.compose.AvatarImage
import app.ui.theme.AppColors
import app.ui.chats.ContactRequestCallback
import com.tortara.app.ui.viewmodel.CreateGroupViewModel
import com.tortara.app.ui.viewmodel.NewChatViewModel

/**
 * Shows the given name rather than a field of user, so the caller picks the label. isAdding is
 * only ever set true here, so the outcome of toggle has to reach isAdded or isAdding, or the row
 * stays on "…" and takes no more taps.
 */
@Composable
fun SearchResultRow(
    user: User,
    toggle: () -> Unit,
    name: String,
    isAdded: MutableState<Boolean>,
    isAdding: MutableState<Boolean>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AvatarImage(user.avatar, user.initials, size = 48.dp, isOnline = user.isOnline)
        Spacer(Modifier.width(12.dp))
        // Weight 1 gives the text column all the width the avatar and button leave, so a long name
        // or bio cannot push the button out of the row.
        Column(Modifier.weight(1f)) {
            Text(name, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            // Bio is shown only when non-null and is clipped to one line.
            user.bio?.let { Text(it, color = Color(0xFF8696A0), fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 1) }
        }
        // Once added, or while an add is pending, the button stops taking taps, so toggle cannot
        // fire twice.
        val canToggle = !isAdded.value && !isAdding.value
        // The fill switches to a fixed second colour whenever taps are blocked, whether the user
        // is already added or the add is still pending.
        Surface(
            modifier = Modifier.clickable(enabled = canToggle) {
                // Set before toggle so the row shows "…" and disables at once; only the caller can
                // clear it.
                isAdding.value = true
                toggle()
            },
            shape = RoundedCornerShape(8.dp),
            color = if (canToggle) AppColors.accent else Color(0xFF015C4B)
        ) {
            Text(
                text = when {
                    // Added is checked first, so "✓" wins even if isAdding is still true.
                    isAdded.value -> "✓"
                    isAdding.value -> "…"
                    else -> "+"
                },
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                color = Color.White
            )
        }
    }
}

/**
 * The create action sends the trimmed name, so "  Team  " goes as "Team"; the isNotBlank check
 * keeps the button disabled for a name of only spaces, which trimming would empty. creating comes
 * from the caller and blocks a second tap while a create runs, and onCreated is handed straight to
 * createGroup.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateGroupTopBar(
    onBack: () -> Unit,
    viewModel: CreateGroupViewModel,
    onCreated: (String) -> Unit,
    creating: State<Boolean>,
    groupName: MutableState<String>,
) {
    // Transparent container, so whatever the screen draws behind shows through the bar.
    TopAppBar(
        title = { Text("Новая группа", color = Color.White, fontWeight = FontWeight.Bold) },
        navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад", tint = Color.White) }
        },
        actions = {
            androidx.compose.material3.TextButton(
                onClick = { viewModel.createGroup(groupName.value.trim(), onCreated) },
                enabled = !creating.value && groupName.value.isNotBlank()
            ) {
                // Label colour depends only on the name, so it stays accent during creation.
                Text(if (creating.value) "…" else "Создать",
                    color = if (groupName.value.isNotBlank())
                        AppColors.accent else Color.Gray,
                    fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = androidx.compose.ui.graphics.Color.Transparent)
    )
}

/**
 * The key is sent as typed, without trimming: a key of only spaces keeps the button disabled, but
 * " abc " is sent with its spaces.
 */
@Composable
fun StartChatButton(
    viewModel: NewChatViewModel,
    context: Context,
    successMessage: String,
    errorMessage: String,
    keyInput: MutableState<String>,
) {
    // Reads the key when tapped; the outcome is toasted.
    IconButton(
        onClick = { viewModel.sendContactRequestByAddress(keyInput.value, ContactRequestCallback(context, successMessage, 3, errorMessage)) },
        enabled = keyInput.value.isNotBlank()
    ) {
        Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null, tint = Color.White)
    }
}
