/*
 * Builds the new-chat screen in Jetpack Compose: a search field whose text decides whether the
 * body shows a group-invite preview, an invalid-invite message, or action cards followed by
 * pending requests and users. Query text, the picked user and the address dialog's state live in
 * remembered Compose state, while user lists, pending requests, loading and the address error are
 * collected from NewChatViewModel flows. Typing a non-blank query starts a model search; picking a
 * user opens a UserHeader whose click asks the model to create a chat and hands the chat id and
 * user id to onChatCreated. The address dialog takes the same final step through
 * openChatByQuantAddress. The card and row composables beside the screen draw single entries and
 * only report taps through their lambdas.
 */
@file:JvmName("NewChatScreenKt")

package app.ui.newchat

import androidx.hilt.navigation.compose.hiltViewModel
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tortara.app.R
import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.NewChatViewModel
import app.ui.compose.AvatarImage
import app.ui.compose.UserHeader
import theme.AppColors
import theme.cardBackground

/**
 * Draws one invite match: a group icon tile, the group name over a fixed welcome line, and a join
 * button. It holds no state; pressing the button only calls onJoin.
 */
@Composable
fun GroupInviteResultItem(
    name: String,
    onJoin: () -> Unit
) {
    // The weighted text column takes the leftover width, so the tile stays at the start and the
    // button is pushed to the end of the row.
    Row(
        Modifier
            .fillMaxWidth()
            .cardBackground(16f)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Arguments are positional here: modifier, shape, then background colour, giving a 48 dp
        // rounded tile with a faint accent fill.
        Surface(
            Modifier.size(48.dp),
            RoundedCornerShape(12.dp),
            AppColors.accent.copy(alpha = 0.12f),
            content = {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // A null content description marks the icon as decorative for accessibility
                    // services, which then read only the texts beside it.
                    Icon(
                        Icons.Default.Groups,
                        contentDescription = null,
                        tint = AppColors.accent
                    )
                }
            }
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            Text(
                text = stringResource(R.string.group_invite_welcome),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        // onJoin is passed straight through, so what joining does is decided entirely by the
        // caller.
        Button(
            onClick = onJoin,
            shape = RoundedCornerShape(14.dp),
            content = { Text(stringResource(R.string.group_invite_join_btn)) }
        )
    }
}

/**
 * Draws one tappable action row; tintColor colours only the subtitle, while the icon and its tile
 * always use the accent colour.
 */
@JvmName("newChatActionCard")
@Composable
fun NewChatActionCard(
    icon: ImageVector,
    title: String,
    subtitle: String,
    tintColor: Color,
    onClick: () -> Unit
) {
    // clickable comes before padding in the modifier chain, so the padded area inside the card
    // also counts as the touch target.
    Row(
        Modifier
            .fillMaxWidth()
            .cardBackground(16f)
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(AppColors.accent.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(icon, null, modifier = Modifier.size(24.dp), tint = AppColors.accent)
        }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
            Text(subtitle, color = tintColor, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Fetches NewChatViewModel through Hilt's hiltViewModel and forwards to the overload that takes
 * the model explicitly, so both entry points share one body.
 */
@Composable
fun NewChatScreen(onNavigateBack: () -> Unit, onChatCreated: (String, String) -> Unit, onNavigateToCreateGroup: () -> Unit) =
    NewChatScreen(onNavigateBack, onChatCreated, onNavigateToCreateGroup, hiltViewModel<NewChatViewModel>())

/**
 * Takes the view model as a parameter, so a caller can supply its own instance instead of the one
 * Hilt provides.
 */
@JvmName("newChatScreen")
@Composable
fun NewChatScreen(
    onNavigateBack: () -> Unit,
    onChatCreated: (String, String) -> Unit,
    onNavigateToCreateGroup: () -> Unit,
    model: NewChatViewModel,
) {
    // Each collectAsState turns a model flow into Compose state; a new emission recomposes this
    // screen with the new value.
    val users by model.users.collectAsState()
    val searchResults by model.searchResults.collectAsState()
    val isLoading by model.isLoading.collectAsState()
    val addErr by model.addByAddressError.collectAsState()
    val pendingReqs by model.pendingRequests.collectAsState()
    // Non-null while the UserHeader action sheet for this user is shown; set by tapping any list
    // row, cleared when a chat is requested or the sheet is removed.
    var selectedUser by remember { mutableStateOf<User?>(null) }
    // Held locally rather than in the model; the model only sees the query through search and
    // groupInvitePreview.
    var searchQuery by remember { mutableStateOf("") }
    // Not reset when the dialog closes, so reopening it shows the last typed address.
    var addressInput by remember { mutableStateOf("") }
    // Controls the address dialog; the action card sets it, and dismiss, cancel and a successful
    // lookup clear it.
    var showAddressDialog by remember { mutableStateOf(false) }

    // Captured for the Toast shown when the address field is blank.
    val context = LocalContext.current
    // These strings are read in composable scope because the confirm button's onClick lambda,
    // which shows the Toast, is not composable and cannot call stringResource.
    val addByAddressLabel = stringResource(R.string.new_chat_add_by_address)
    val addByAddressErrorLabel = stringResource(R.string.new_chat_add_by_address_error)
    val addByAddressEmptyLabel = stringResource(R.string.new_chat_add_by_address_empty)
    val messageButtonLabel = stringResource(R.string.chat_info_message)
    val cancelLabel = stringResource(R.string.common_cancel)
    // Snapshot of the query for this composition; the invite check, the preview key and the search
    // effect all read it.
    val q = searchQuery
    // The check is made on trimmed text and is case sensitive: " grpinvAB " matches, "GRPINV" does
    // not.
    val isGroupInviteLink = q.trim().startsWith("grpinv")
    // Keyed on q, so groupInvitePreview runs again only when the query text changes, not on every
    // recomposition; it receives the trimmed text, and a null result leads to the invalid-invite
    // message.
    val invitePreview = remember(q) {
        if (isGroupInviteLink) model.groupInvitePreview(q.trim()) else null
    }

    // Restarts whenever q changes, cancelling the previous run; blank queries skip search, and
    // whatever searchResults holds is then not shown because displayedUsers falls back to users.
    LaunchedEffect(q) {
        if (q.isNotBlank()) model.search(q)
    }

    // Example: q = "  " is blank, so the full users list is shown; q = "ann" shows searchResults
    // instead.
    val displayedUsers = if (q.isBlank()) users else searchResults

    Scaffold(
        topBar = {
            topBarTransparent(null, onNavigateBack)
        },
        containerColor = Color.Transparent
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // Every keystroke updates searchQuery, which recomputes q, the invite check and
            // displayedUsers and restarts the search effect.
            OutlinedTextField(
                value = searchQuery,
                onValueChange = { searchQuery = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                placeholder = { Text(stringResource(R.string.new_chat_search_hint), style = MaterialTheme.typography.bodyLarge) },
                leadingIcon = { Icon(Icons.Default.Search, null, modifier = Modifier.size(20.dp)) },
                singleLine = true,
                shape = RoundedCornerShape(14.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = AppColors.accent.copy(alpha = 0.55f),
                    unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.35f),
                    focusedContainerColor = Color.White,
                    unfocusedContainerColor = Color.White
                )
            )

            // All results sit in one verticalScroll column, so every row is composed at once
            // rather than lazily as it scrolls into view.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
            ) {
                // Three mutually exclusive states: a valid invite link, invite-like text that
                // yields no preview, and the normal list view.
                when {
                    isGroupInviteLink && invitePreview != null -> {
                        Column(Modifier.padding(horizontal = 16.dp)) {
                            // requestJoinGroup gets an empty completion callback, so the screen
                            // shows no change after joining is requested.
                            GroupInviteResultItem(
                                name = invitePreview.name,
                                onJoin = {
                                    model.requestJoinGroup(invitePreview.handle) {}
                                }
                            )
                        }
                    }

                    // Shown whenever the text starts with the invite prefix but groupInvitePreview
                    // returned null; the user list is hidden here even though the search effect
                    // still ran for this query.
                    isGroupInviteLink && invitePreview == null -> {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(
                                text = stringResource(R.string.group_invite_invalid),
                                color = MaterialTheme.colorScheme.error,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.padding(24.dp)
                            )
                        }
                    }

                    else -> {
                        // The two action cards are always shown in the normal view, whether or not
                        // a query is typed.
                        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Only opens the address dialog; no model call happens until the
                            // dialog's confirm button is pressed.
                            NewChatActionCard(
                                icon = Icons.Default.Person,
                                title = addByAddressLabel,
                                subtitle = stringResource(R.string.new_chat_add_by_address_hint),
                                onClick = { showAddressDialog = true },
                                tintColor = AppColors.accent,
                            )
                            // Navigation to group creation is left to the caller through
                            // onNavigateToCreateGroup.
                            NewChatActionCard(
                                icon = Icons.Default.Groups,
                                title = stringResource(R.string.new_group_screen_title),
                                subtitle = stringResource(R.string.new_group_step_members_hint),
                                onClick = onNavigateToCreateGroup,
                                tintColor = AppColors.accent
                            )
                        }
                        Spacer(Modifier.height(16.dp))
                        // Branch order matters: any pending request wins, even with a query typed;
                        // the empty-results view needs no pending requests, no users and a
                        // non-blank query; everything else lists displayedUsers, which can be
                        // empty when the query is blank.
                        when {
                            pendingReqs.isNotEmpty() -> {
                                // Pending requests and the remaining users share one gradient
                                // card, so in this branch every user row sits inside that card.
                                Column(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(horizontal = 16.dp)
                                        .clip(RoundedCornerShape(18.dp))
                                        .background(
                                            Brush.horizontalGradient(
                                                listOf(
                                                    AppColors.accent.copy(alpha = 0.08f),
                                                    Color.White.copy(alpha = 0.7f),
                                                    AppColors.accentBlue.copy(alpha = 0.06f)
                                                )
                                            )
                                        )
                                        .padding(top = 12.dp)
                                ) {
                                    Row(
                                        modifier = Modifier
                                            .padding(horizontal = 16.dp, vertical = 6.dp)
                                            .fillMaxWidth(),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Surface(
                                            shape = RoundedCornerShape(12.dp),
                                            color = AppColors.primary,
                                            modifier = Modifier.size(40.dp)
                                        ) {
                                            Box(contentAlignment = Alignment.Center) {
                                                Icon(Icons.Default.People, contentDescription = null, tint = Color.White, modifier = Modifier.size(20.dp))
                                            }
                                        }
                                        Spacer(Modifier.width(10.dp))
                                        Column(modifier = Modifier.weight(1f)) {
                                            Row(verticalAlignment = Alignment.CenterVertically) {
                                                Text(
                                                    text = stringResource(R.string.pending_requests_title),
                                                    style = MaterialTheme.typography.titleMedium,
                                                    fontWeight = FontWeight.SemiBold
                                                )
                                                Spacer(Modifier.width(8.dp))
                                                // A 999 dp corner radius exceeds half the badge
                                                // height, so the shape is clamped into a pill around
                                                // the count.
                                                Surface(
                                                    shape = RoundedCornerShape(999.dp),
                                                    color = Color.Red
                                                ) {
                                                    // Shows the number of entries in pendingReqs; three
                                                    // pending ids display "3".
                                                    Text(
                                                        text = pendingReqs.size.toString(),
                                                        color = Color.White,
                                                        style = MaterialTheme.typography.labelSmall,
                                                        maxLines = 1,
                                                        fontWeight = FontWeight.Bold,
                                                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
                                                    )
                                                }
                                            }
                                            Text(
                                                text = stringResource(R.string.pending_requests_hint),
                                                style = MaterialTheme.typography.bodySmall,
                                                color = MaterialTheme.colorScheme.onSurfaceVariant
                                            )
                                        }
                                    }
                                    Column(
                                        verticalArrangement = Arrangement.spacedBy(8.dp),
                                        modifier = Modifier
                                            .padding(horizontal = 12.dp, vertical = 4.dp)
                                    ) {
                                        // pendingReqs doubles as the list of ids to hide from the
                                        // user rows below.
                                        val pendingUserIds = pendingReqs
                                        pendingReqs.forEach { req ->
                                            val senderId: String? = req
                                            // Each request is the id of the user it went to, so
                                            // a User is built from it. An id such as "ab12"
                                            // becomes the id, username and display name, and the
                                            // avatar is "AB".
                                            val sender = User(
                                                id = senderId ?: req,
                                                username = senderId ?: req,
                                                displayName = senderId ?: req,
                                                avatar = senderId?.take(2)?.uppercase(),
                                                isOnline = false,
                                                isTyping = false
                                            )
                                            // Tapping a pending row selects the User built above,
                                            // so createChat later receives the request's id as
                                            // user.id.
                                            UserSelectItem(
                                                user = sender,
                                                onClick = { selectedUser = sender },
                                                selected = false
                                            )
                                        }
                                        // Example: pending ["ab12"] and users with ids "ab12" and
                                        // "cd34" give the pending row for ab12 followed by one row
                                        // for cd34, so no id is listed twice. The !in check scans
                                        // the pending list once for each user.
                                        displayedUsers.filter { it.id !in pendingUserIds }.forEach { user ->
                                            UserSelectItem(user = user, onClick = { selectedUser = user }, selected = false)
                                        }
                                    }
                                }

                                // The banner appears only with an empty query, so typing hides it
                                // while the pending requests stay visible.
                                if (searchQuery.isBlank()) {
                                    Spacer(Modifier.height(16.dp))
                                    // The same banner is drawn in the last branch below; a change
                                    // to its look has to be made in both places.
                                    Surface(
                                        shape = RoundedCornerShape(18.dp),
                                        color = Color(0xFFFFFFE0),
                                        shadowElevation = 1.dp,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(horizontal = 16.dp)
                                    ) {
                                        Text(
                                            text = stringResource(R.string.new_chat_yellow_banner),
                                            style = MaterialTheme.typography.bodySmall,
                                            color = Color(0xFF8D6E63),
                                            fontWeight = FontWeight.SemiBold,
                                            modifier = Modifier.padding(16.dp)
                                        )
                                    }
                                }
                            }


                            // Example: no pending requests, query "zq" and an empty searchResults
                            // list reach this view.
                            pendingReqs.isEmpty() && displayedUsers.isEmpty() && searchQuery.isNotBlank() -> {
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 48.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // Initials come from the query's first character, uppercased
                                    // and cut to two characters: "bob" gives "B". The "?" fallback
                                    // applies only to an empty query, which this branch never sees
                                    // because it requires a non-blank query.
                                    AvatarImage(
                                        avatarData = null,
                                        avatarInitials = (searchQuery.firstOrNull()?.uppercase() ?: "?").take(2),
                                        diameterSize = 72.dp,
                                        useOnlineImage = true
                                    )
                                    Spacer(Modifier.height(12.dp))
                                    Text(stringResource(R.string.new_chat_no_results), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                                    Spacer(Modifier.height(4.dp))
                                    Text(stringResource(R.string.new_chat_no_results_hint), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
                                }
                            }

                            else -> {
                                // Reached with a blank query and the full users list, or with
                                // search results and no pending requests.
                                Column(
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                    modifier = Modifier.padding(horizontal = 16.dp)
                                ) {
                                    displayedUsers.forEach { user ->
                                        UserSelectItem(user = user, onClick = { selectedUser = user }, selected = false)
                                    }
                                }
                                if (searchQuery.isBlank()) {
                                    Spacer(Modifier.height(16.dp))
                                    Surface(
                                        shape = RoundedCornerShape(18.dp),
                                        color = Color(0xFFFFFFE0),
                                        shadowElevation = 1.dp,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(horizontal = 16.dp)
                                    ) {
                                        Text(
                                            text = stringResource(R.string.new_chat_yellow_banner),
                                            style = MaterialTheme.typography.bodySmall,
                                            color = Color(0xFF8D6E63),
                                            fontWeight = FontWeight.SemiBold,
                                            modifier = Modifier.padding(16.dp)
                                        )
                                    }
                                }
                            }
                        }


                        // Sits after the lists, inside the normal view only, so an invite-link
                        // query never shows the spinner even while isLoading is true.
                        if (isLoading) {
                            Row(
                                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp, color = AppColors.accent)
                                Spacer(Modifier.width(8.dp))
                                // The label reuses the common search string rather than a loading
                                // text.
                                Text(stringResource(R.string.common_search), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
                            }
                        }
                    }
                }
            }
        }
    }


    // Action sheet
    selectedUser?.let { user ->
        UserHeader(
            displayName = user.displayName,
            avatarData = user.avatar,
            avatarInitials = user.initials,
            onClick = {
                model.createChat(user.id) { chatId ->
                    onChatCreated(chatId, user.id)
                }
                selectedUser = null
            },
            onRemove = { selectedUser = null }
        )
    }

    // Add by address: the address is resolved and its chat opened; a failed lookup shows the
    // error under the field.
    if (showAddressDialog) {
        // Dismissing by tapping outside or pressing back, and pressing cancel, both clear the
        // model's error, so a stale error does not appear the next time the dialog opens.
        AlertDialog(
            onDismissRequest = { showAddressDialog = false; model.clearAddByAddressError() },
            title = { Text(addByAddressLabel) },
            text = {
                Column {
                    OutlinedTextField(value = addressInput, onValueChange = { addressInput = it }, singleLine = true,
                        placeholder = { Text(stringResource(R.string.new_chat_add_by_address_hint)) })
                    // Shows one fixed error string whenever addErr is non-null; the content of the
                    // error itself is not displayed.
                    if (addErr != null) Text(addByAddressErrorLabel, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    if (addressInput.isBlank()) Toast.makeText(context, addByAddressEmptyLabel, Toast.LENGTH_SHORT).show()
                    else model.openChatByQuantAddress(addressInput) { chatId, userId ->
                        showAddressDialog = false
                        // Reached only from the model's success callback: the dialog closes first,
                        // then the resolved chat and user ids go to the same onChatCreated used by
                        // the user list. Blank input never reaches the model and only shows a
                        // short Toast.
                        onChatCreated(chatId, userId)
                    }
                }) { Text(addByAddressLabel) }
            },
            dismissButton = { TextButton(onClick = { showAddressDialog = false; model.clearAddByAddressError() }) { Text(cancelLabel) } }
        )
    }
}

@Composable
fun UserSelectItem(
    user: User,
    onClick: () -> Unit,
    selected: Boolean
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(if (selected) 0.45f else 1f)
            .cardBackground(16f)
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The online indicator is always requested, while useOnlineImage follows user.isOnline;
        // pending-request rows build their User with isOnline false.
        AvatarImage(
            avatarData = user.avatar,
            avatarInitials = user.initials,
            diameterSize = 48.dp,
            showOnlineIndicator = true,
            useOnlineImage = user.isOnline
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(user.displayName, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
            // The username gets an @ prefix here; for pending rows it equals the id, so an id
            // "ab12" shows as "@ab12".
            Text("@${user.username}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
    }


}
