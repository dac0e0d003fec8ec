/*
 * Renders the chat list in Jetpack Compose: ChatListScreen turns its view model's flows into
 * Compose state and hands them, with the click callbacks, to the scaffold body and its floating
 * action button. ChatItem draws one chat as a card. It picks the name, avatar, initials and online
 * flag by chat type, and a long press opens a modal bottom sheet. ChatSheetAction is a tinted,
 * clickable icon-and-label row. ChatsSearchField is a controlled single-line search input with a
 * clear button. Two shared formatters give 24-hour times and day-month dates.
 */
@file:JvmName("ChatListScreenKt")

package app.ui.chats

import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.theme.cardBackgroundColor
import app.ui.theme.cardBorderColor
import app.ui.theme.cardSurface
import app.ui.theme.isAppInDarkTheme
import app.ui.theme.messageRed
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tortara.app.domain.model.Chat
import com.tortara.app.domain.model.ChatType
import com.tortara.app.ui.viewmodel.ChatListViewModel
import java.time.format.DateTimeFormatter

/**
 * The view model comes from the argument or from Hilt. The Scaffold has a transparent container,
 * so whatever is drawn behind the screen stays visible.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatListScreen(
    modifier: Modifier,
    onChatClick: (String, String) -> Unit,
    onNewChatClick: () -> Unit,
    onSearchClick: () -> Unit,
    model: ChatListViewModel?
) {
    // Java callers pass null here for the default view model.
    val model = model ?: hiltViewModel<ChatListViewModel>()
    // collectAsState keeps each flow subscribed for as long as this call stays composed. The State
    // holders, not their current values, are passed on, so reads happen where ScreenLambda uses
    // them.
    val chats = model.chats.collectAsState()
    val isLoading = model.isLoading.collectAsState()
    val currentUserId = model.currentUserId.collectAsState()
    val searchQuery = model.searchQuery.collectAsState()
    val showSearch = remember { mutableStateOf(false) }
    val manager = LocalFocusManager.current

    // Content window insets are zeroed, so the padding given to the body holds no system-bar space
    // from the Scaffold.
    Scaffold(
        modifier = modifier,
        floatingActionButton = { TopBarActionsLambda(onNewChatClick) },
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        ScreenLambda(searchQuery, onSearchClick, model, chats, currentUserId, onChatClick, isLoading).invoke(padding)
    }
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@JvmName("chatItem")
@Composable
fun ChatItem(
    chat: Chat,
    currentUserId: String,
    onClick: () -> Unit,
    onDelete: () -> Unit,
    onLeave: () -> Unit,
) {
    // The MutableState holder is kept as well as the delegated var below. Both refer to one flag,
    // so code given the holder can close the sheet.
    val showSheetState = remember { mutableStateOf(false) }
    var showSheet by showSheetState
    val isGroup = chat.type == ChatType.GROUP
    val defaultGroupName = stringResource(id = 2131755340)
    val defaultGroupInitials = stringResource(id = 2131755351)
    val fallbackUserName = stringResource(id = 2131755740)
    val hintText = stringResource(id = 2131755539)
    val subtitleText = stringResource(id = 2131755346)
    
    // For a group, a null chat.name falls back to the default group string. For a direct chat, a
    // missing otherUser or displayName falls back to the user string.
    val name = if (isGroup) {
        chat.name ?: defaultGroupName
    } else {
        chat.otherUser?.displayName ?: fallbackUserName
    }
    val avatar = if (isGroup) chat.avatar else chat.otherUser?.avatar
    val initials = if (isGroup) {
        // Initials are the first two characters, uppercased, so "team a" gives "TE" and "x" gives
        // "X". An empty name gives an empty string rather than null, so the default initials are
        // not used.
        chat.name?.take(2)?.uppercase() ?: defaultGroupInitials
    } else {
        // A direct chat with no otherUser shows "??".
        chat.otherUser?.initials ?: "??"
    }
    // The online flag is only taken for direct chats. Groups and a missing otherUser give false.
    val someOnline = if (!isGroup) chat.otherUser?.isOnline ?: false else false
    // The bottom-start corner is 8dp and the other three are 24dp. This shape is reused for the
    // shadow, background, border and card so their outlines match.
    val shape = RoundedCornerShape(24.dp, 24.dp, 24.dp, 8.dp)

    Box(contentAlignment = Alignment.TopStart) {
        // The card's own container is transparent with zero elevation. The visible surface
        // therefore comes from the modifier's unclipped shadow (14dp in dark theme, 10dp
        // otherwise), background and border.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(if (isAppInDarkTheme()) 14.dp else 10.dp, shape, clip = false)
                .background(cardBackgroundColor(), shape)
                .border(1.dp, cardBorderColor(), shape)
                // long press opens the actions sheet
                .combinedClickable(onLongClick = { showSheet = true }, onClick = onClick),
            shape = shape,
            colors = CardDefaults.cardColors(Color.Transparent, MaterialTheme.colorScheme.onSurface),
            elevation = CardDefaults.cardElevation(0.dp)
        ) {
            ChatItemCardContent(isGroup, avatar, initials, someOnline, chat, name, subtitleText, hintText)
        }

        // The sheet is only composed while the flag is true, so its state is created anew on each
        // opening. Dismissing clears the flag and removes it.
        if (showSheet) {
            // skipPartiallyExpanded makes the sheet open straight to its full height.
            val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            ModalBottomSheet(
                onDismissRequest = { showSheet = false },
                sheetState = sheetState,
                containerColor = MaterialTheme.colorScheme.surfaceVariant
            ) {
                // The holder itself is passed, not its value, so the content can write the flag.
                ScreenContentLambda(chat, onDelete, onLeave, avatar, initials, someOnline, name, showSheetState)
            }
        }
    }
}

/**
 * A full-width row whose whole area is the click target. The same tint colours both the icon and
 * the label. The icon has no content description because the label sits beside it.
 */
@JvmName("chatSheetAction")
@Composable
fun ChatSheetAction(icon: ImageVector, label: String, tint: Color, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = tint)
        Spacer(Modifier.size(18.dp))
        Text(text = label, color = tint, style = MaterialTheme.typography.bodyLarge)
    }
}

/**
 * Exposed to Java as SearchBar. The field keeps no text of its own: it shows query and reports
 * each edit through onQueryChange.
 */
@JvmName("SearchBar")
@Composable
fun ChatsSearchField(query: String, onQueryChange: (String) -> Unit) {
    Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).cardSurface(16)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val searchDescription = stringResource(id = 2131755654)
            Icon(Icons.Default.Search, contentDescription = searchDescription, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.size(12.dp))
            // weight(1f) gives the text field the width left between the icon and the optional
            // clear button. The decoration box hands both query and the inner field to
            // TextFieldPlaceholder.
            BasicTextField(
                value = query,
                onValueChange = onQueryChange,
                modifier = Modifier.weight(1f),
                textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp),
                singleLine = true,
                cursorBrush = SolidColor(messageRed),
                decorationBox = { innerTextField -> TextFieldPlaceholder(query, innerTextField) }
            )
            // The clear button only appears for non-empty text and sends "" through the same
            // callback.
            if (query.isNotEmpty()) {
                IconButton(onClick = { onQueryChange("") }, modifier = Modifier.size(24.dp)) {
                    Icon(Icons.Default.Close, contentDescription = null)
                }
            }
        }
    }
}

/**
 * 24-hour, zero-padded: 9:05 pm formats as "21:05".
 */
val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
/**
 * Day then month, zero-padded: 3 November formats as "03.11".
 */
val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM")
