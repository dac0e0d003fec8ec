/*
 * Picks one of two TopAppBars on a transparent container over the app-bar Surface, depending on
 * isSelectionMode. The normal bar hands its title to ConferenceAndChatLambda and its actions to
 * ChatTopBarActions, whose parameters are named for other uses. The arguments map this screen's
 * flags and callbacks onto those slots. CallbackState wraps the screen's plain Boolean flags as
 * MutableState, so the actions can read and write them without owning any state.
 */
package app.ui.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp
import app.ui.compose.ConferenceAndChatLambda
import app.ui.compose.glassIconButton
import app.ui.screens.ScreenContent3
import com.tortara.app.R
import com.tortara.app.domain.model.Chat
import com.tortara.app.domain.model.User
import theme.appBarBackground

/**
 * The chat screen's top bar on the app-bar surface. In selection mode it shows the count with a
 * close and a delete button; otherwise the chat title (avatar, name, status), the back button and
 * the call, video and menu actions.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatTopBar(
    otherUser: User?,
    managedGroup: Chat?,
    isGroup: Boolean,
    isSelectionMode: Boolean,
    selectedCount: Int,
    showMenu: Boolean,
    isTyping: Boolean,
    disappearingSeconds: Long,
    onBack: () -> Unit,
    onVerify: () -> Unit,
    onCall: () -> Unit,
    onVideoCall: () -> Unit,
    onGroupInfo: () -> Unit,
    onToggleMenu: () -> Unit,
    onCloseSelection: () -> Unit,
    onDeleteSelected: () -> Unit,
    onPickDisappearingTimer: () -> Unit,
    onDismissMenu: () -> Unit
) {
    // rememberUpdatedState keeps the same State objects across recompositions while their values
    // follow the latest arguments. The title and action lambdas that hold them therefore always
    // read the current group, user, typing flag and timer.
    val chatState = rememberUpdatedState(managedGroup)
    val otherUserState = rememberUpdatedState(otherUser)
    val typingState = rememberUpdatedState(isTyping)
    // The disappearing-message seconds are what ChatTopBarActions receives as unreadCount.
    val secondsState = rememberUpdatedState(disappearingSeconds)
    Surface(color = appBarBackground(), contentColor = MaterialTheme.colorScheme.onSurface) {
        if (isSelectionMode) {
            // Selection mode shows only the selected count, a close button that ends the selection
            // and a delete button for the selected messages.
            TopAppBar(
                title = { Text("$selectedCount", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    glassIconButton(onClick = onCloseSelection, contentDescription = stringResource(R.string.clear), modifier = Modifier.padding(start = 8.dp), icon = Icons.Default.Close)
                },
                actions = {
                    glassIconButton(onClick = onDeleteSelected, contentDescription = stringResource(R.string.delete), icon = Icons.Default.Delete)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )
        } else {
            // The menu state writes false to onDismissMenu. A write of true calls onToggleMenu
            // only while showMenu is false, so asking to open an open menu does not toggle it
            // shut. attachmentsVisible always reads false, and only a write of true opens the
            // timer picker. A call starts video when the middle argument is true and a voice call
            // otherwise. Mark-all-read maps to verify and clear-chat to group info. selectedChatId
            // is "" when there is no other user.
            TopAppBar(
                title = { ConferenceAndChatLambda(isGroup, chatState, otherUserState, typingState, 2)(currentComposer, 0) },
                navigationIcon = { ScreenContent3(2, onBack)() },
                actions = {
                    // The menu and the timer sheet are flags of the screen; these states hand
                    // their writes to the screen's callbacks.
                    ChatTopBarActions(
                        isCompact = isGroup,
                        menuExpanded = CallbackState(showMenu) { open -> if (!open) onDismissMenu() else if (!showMenu) onToggleMenu() },
                        attachmentsVisible = CallbackState(false) { open -> if (open) onPickDisappearingTimer() },
                        unreadCount = secondsState,
                        otherUser = otherUserState,
                        selectedChatId = otherUser?.id ?: "",
                        onStartCall = { _, video, _ -> if (video) onVideoCall() else onCall() },
                        onMarkAllRead = onVerify,
                        onClearChat = onGroupInfo
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )
        }
    }
}

/** A Boolean state that reads [current] and passes every write to [onSet]. */
private class CallbackState(private val current: Boolean, private val onSet: (Boolean) -> Unit) : MutableState<Boolean> {
    /**
     * Reads return the value captured at construction, and writes only call onSet. For example,
     * with current false, setting value to true calls onSet(true) but value still reads false
     * until the screen recomposes with a new flag.
     */
    override var value: Boolean
        get() = current
        set(v) = onSet(v)

    override fun component1(): Boolean = value
    /**
     * The setter goes through value, so destructuring as (flag, set) and calling set also reaches
     * onSet.
     */
    override fun component2(): (Boolean) -> Unit = { value = it }
}
