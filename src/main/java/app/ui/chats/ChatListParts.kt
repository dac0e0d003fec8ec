/*
 * Builds the chat list screen's pieces and passes each user action back through callbacks.
 * NavComposableLambda reads the chat list and user id from untyped States, casts them, and emits
 * one ChatItem per chat. Each item's delete and leave go to ChatListViewModel, and a tap goes to
 * onItem. The long-press sheet clears its showSheet flag before running delete or leave. The card
 * row and search placeholder are stateless and only render their arguments.
 */
package app.ui.chats

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ui.compose.AvatarImage
import app.ui.theme.Accent
import com.tortara.app.R
import com.tortara.app.domain.model.Chat
import com.tortara.app.domain.model.ChatType
import com.tortara.app.ui.viewmodel.ChatListViewModel
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toJavaLocalDateTime
import kotlinx.datetime.toLocalDateTime

/** Floating button of the chat list; opens a new chat. */
@Composable
fun TopBarActionsLambda(onNewChatClick: () -> Unit) {
    FloatingActionButton(onClick = onNewChatClick, containerColor = Accent) {
        Icon(Icons.Default.Add, contentDescription = null)
    }
}

/** Row inside a chat card: avatar, name, last message (or [hintText]) and the time of the last message. */
@Composable
fun ChatItemCardContent(
    isGroup: Boolean, avatar: String?, initials: String, someOnline: Boolean,
    chat: Chat, name: String, subtitleText: String, hintText: String,
) {
    // The text column has weight 1f and takes only the leftover width. Long names and messages
    // therefore ellipsize instead of pushing the time and unread count out of the row.
    Row(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        AvatarImage(avatarUri = avatar, initials = initials, size = 52.dp, isOnline = someOnline)
        Spacer(Modifier.size(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium)
            // A group without messages shows its subtitle, a direct chat the empty-chat hint.
            Text(chat.lastMessage ?: if (isGroup) subtitleText else hintText, maxLines = 1, overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
        // The time appears only when lastMessageAt is set. It is converted to the device's current
        // time zone, then formatted with timeFormatter.
        chat.lastMessageAt?.let { at ->
            Text(at.toLocalDateTime(TimeZone.currentSystemDefault()).toJavaLocalDateTime().format(timeFormatter),
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // The badge is left out for zero or negative counts. Any positive count prints as a bare
        // number, e.g. 3 shows "3".
        if (chat.unreadCount > 0) Text("${chat.unreadCount}", color = Accent, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 8.dp))
    }
}

/** Long-press sheet of a chat: header, then delete, and leave for a group. Each action closes the sheet. */
@Composable
fun ColumnScope.ScreenContentLambda(
    chat: Chat, onDelete: () -> Unit, onLeave: () -> Unit, avatar: String?, initials: String,
    someOnline: Boolean, name: String, showSheet: MutableState<Boolean>,
) {
    // The sheet header repeats the chat's avatar and name at a smaller 44 dp size.
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        AvatarImage(avatarUri = avatar, initials = initials, size = 44.dp, isOnline = someOnline)
        Spacer(Modifier.size(12.dp))
        Text(name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
    }
    // Only one action appears: leave for ChatType.GROUP, and delete for every other chat type.
    if (chat.type == ChatType.GROUP) {
        ChatSheetAction(Icons.AutoMirrored.Filled.ExitToApp, stringResource(R.string.conversation_leave_title), MaterialTheme.colorScheme.error) {
            // The flag is cleared first, so the sheet starts closing before the callback runs.
            showSheet.value = false
            onLeave()
        }
    } else {
        ChatSheetAction(Icons.Default.Delete, stringResource(R.string.action_delete_conversation), MaterialTheme.colorScheme.error) {
            showSheet.value = false
            onDelete()
        }
    }
    // Bottom spacing keeps the last action clear of the sheet's edge.
    Spacer(Modifier.size(24.dp))
}

/** Placeholder of the chat search field, shown under the text while [query] is empty. */
@Composable
fun TextFieldPlaceholder(query: String, innerTextField: @Composable () -> Unit) {
    Box {
        // The placeholder is drawn first inside the Box and the text field after it, so typed text
        // sits on top. The placeholder disappears once the query is no longer empty.
        if (query.isEmpty()) Text(stringResource(R.string.common_search), color = MaterialTheme.colorScheme.onSurfaceVariant)
        innerTextField()
    }
}

/**
 * Chat list rows: [chats] holds the chats, [currentUserId] the signed-in user's id, [onItem] is
 * called with the chat id and the other user's id. [kind] 0 is the only form.
 */
class NavComposableLambda(
    private val chats: State<*>,
    private val currentUserId: State<*>,
    private val onItem: Function2<*, *, *>,
    private val viewModel: ChatListViewModel,
    private val kind: Int,
) : (LazyListScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyListScope) {
        // The cast is unchecked because of erasure, so a callback of another shape fails only when
        // it is called.
        val open = onItem as (String, String) -> Unit
        // Rows are keyed by chat id, so a row keeps its state when chats reorder. Ids must be
        // unique in the list, because lazy lists reject duplicate keys. A chat without otherUser
        // opens with "" as the second argument.
        scope.items(chats.value as List<Chat>, key = { it.id }) { chat ->
            ChatItem(
                chat, currentUserId.value as String,
                onClick = { open(chat.id, chat.otherUser?.id ?: "") },
                onDelete = { viewModel.deleteChat(chat.id) },
                onLeave = { viewModel.leaveGroup(chat.id) },
            )
        }
    }
}
