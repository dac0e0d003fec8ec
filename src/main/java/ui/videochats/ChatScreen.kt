/*
 * Draws the video-chats tab and its lists. The entry composable turns each of the view model's
 * flows into Compose state and keeps the picked contact in a locally remembered state. It hands
 * all of these to the content builder. The list composables below turn plain lists into titled
 * sections of rows and chips, and each reports a tapped contact through its onSelect callback.
 * Every row and chip makes its whole area clickable, and the section titles and the empty view
 * share the surface-variant text colour.
 */
@file:JvmName("ChatScreen")

package ui.videochats

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.VideoCall
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.tortara.app.R
import com.tortara.app.domain.model.Call
import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.VideoChatsViewModel
import mainscreen.VideoChatsScreenContent

/**
 * Video-chats tab. The main screen passes null for the view model, which then comes from Hilt.
 * The body is VideoChatsScreenContent (header, title, pull-to-refresh list); the list itself is
 * ScreenContentLambda kind 3 (search results, empty view or the sectioned lists, with the
 * call-choice sheet for the picked contact). onStartCall takes the user id and the video flag.
 */
@Composable
fun videoChatsScreen(
    modifier: Modifier,
    onStartCall: (String, Boolean) -> Unit,
    onSettings: () -> Unit,
    viewModel: VideoChatsViewModel?
) {
    // A passed-in view model always wins, so a caller can supply its own. Only null falls back to
    // hiltViewModel, which scopes the instance to the current navigation entry or activity.
    val vm = viewModel ?: hiltViewModel<VideoChatsViewModel>()
    // Each collectAsState subscribes to one flow. The State objects, not their values, are passed
    // on, so recomposition happens where `.value` is finally read rather than here.
    val isRefreshing = vm.isRefreshing.collectAsState()
    val query = vm.searchQuery.collectAsState()
    val contacts = vm.contacts.collectAsState()
    // The picked contact lives only in this composition. remember keeps it across recompositions,
    // but it resets to null when the screen leaves the composition and, unlike rememberSaveable,
    // it does not survive a configuration change.
    val selected = remember { mutableStateOf<User?>(null) }
    val history = vm.callHistory.collectAsState()
    val online = vm.onlineContacts.collectAsState()
    // The caller's modifier goes on this Box and the content gets zero padding, so any insets have
    // to come from that modifier.
    Box(modifier) {
        VideoChatsScreenContent(onSettings, vm, isRefreshing, query, contacts, selected, history, online, onStartCall)
            .Content(PaddingValues(0.dp))
    }
}

/** Entry name the main screen's tab 3 calls; same screen as [videoChatsScreen]. */
@Composable
fun chatScreen(
    modifier: Modifier,
    onStartCall: (String, Boolean) -> Unit,
    onSettings: () -> Unit,
    viewModel: VideoChatsViewModel?
) = videoChatsScreen(modifier, onStartCall, onSettings, viewModel)

/** Online contacts as a row of chips, then the recent video calls, then all contacts. */
@Composable
fun videoChatLists(history: List<Call>, online: List<User>, contacts: List<User>, onSelect: (User) -> Unit) {
    // A section is emitted only for a non-empty list, so with all three lists empty the column has
    // no items at all. Title items have no key and are tracked by position.
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 4.dp)) {
        if (online.isNotEmpty()) {
            item { ChatTitle(stringResource(R.string.quick_filter_online)) }
            item {
                // The online chips scroll sideways inside a single item of the vertical list.
                // Nesting is allowed because the two lists scroll on different axes.
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Keys are user ids and must be unique within this row; Compose throws if the
                    // same id appears twice.
                    items(online, key = { it.id }) { user -> preview(user) { onSelect(user) } }
                }
            }
        }
        // Calls are keyed by call id. A tap passes on the call's other user, never the call
        // itself.
        if (history.isNotEmpty()) {
            item { ChatTitle(stringResource(R.string.recent_conversations)) }
            // A call without a known peer cannot be picked.
            items(history, key = { it.id }) { call -> CallRow(call) { call.otherUser?.let(onSelect) } }
        }
        if (contacts.isNotEmpty()) {
            item { ChatTitle(stringResource(R.string.nav_contacts)) }
            // Contacts use the same row as CallList's search results, so both places pick a
            // contact in the same way.
            items(contacts, key = { it.id }) { user -> content(user) { onSelect(user) } }
        }
    }
}

/** Contacts matching the search query. */
@Composable
fun CallList(users: List<User>, onSelect: (User) -> Unit) {
    // With an empty list this draws an empty column; it shows no empty view of its own.
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 4.dp)) {
        items(users, key = { it.id }) { user -> content(user) { onSelect(user) } }
    }
}

/**
 * Row for one call. The title falls back from the other user's display name to the first
 * participant id, then to an empty string. For example, a call with no known peer and participants
 * ["u1", "u2"] shows "u1".
 */
@Composable
fun CallRow(call: Call, onClick: () -> Unit) {
    // The transparent container lets the parent's background show through, and the click area
    // spans the full width.
    ListItem(
        headlineContent = {
            Text(
                call.otherUser?.displayName ?: call.participantIds.firstOrNull().orEmpty(),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        },
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        leadingContent = { Icon(Icons.Default.Videocam, contentDescription = null) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent)
    )
}

/** Shown when there is neither call history nor an online contact. */
@Composable
fun EmptyChatScreen() {
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon has no content description because the text below carries the message.
        Icon(
            Icons.Default.VideoCall,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            stringResource(R.string.online_no_contacts),
            modifier = Modifier.padding(top = 12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Section header. The larger top padding separates it from the section above.
 */
@Composable
fun ChatTitle(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 4.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleSmall
    )
}

/** Contact row; tapping it picks the contact. */
@Composable
fun content(user: User, onClick: () -> Unit) {
    // The supporting line prefixes the username with "@", so username "ann" shows as "@ann". Long
    // names are cut to one line with an ellipsis.
    ListItem(
        headlineContent = { Text(user.displayName, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        supportingContent = { Text("@${user.username}", maxLines = 1, overflow = TextOverflow.Ellipsis) },
        leadingContent = { Icon(Icons.Default.Person, contentDescription = null) },
        trailingContent = { Icon(Icons.Default.VideoCall, contentDescription = null) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent)
    )
}

/** Online-contact chip: initials over the name. */
@Composable
fun preview(user: User, onClick: () -> Unit) {
    // clickable comes before padding, so the 4 dp padding lies inside the touch area.
    Column(
        modifier = Modifier.clickable(onClick = onClick).padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Initials come ready-made from the user; nothing is derived here.
        Text(user.initials, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Text(user.displayName, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
    }
}
