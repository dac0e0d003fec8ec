/*
 * Builds the home contacts screen in Jetpack Compose and the smaller pieces it is made from.
 * HomeScreen collects the view model's user, loading and search flows, keeps local UI state for
 * the search text, the active filter and which overlay is open, and derives the visible contact
 * list from them. Each overlay (contact actions sheet, block and report dialogs, add-contact
 * sheet, call choice sheet) is shown only while its state holds a user or is true, and its close
 * paths reset that state. Most of the other composables take data and callbacks and hold no state;
 * SearchResultItem and AddContactBottomSheet keep small local state. Results of asynchronous
 * view-model calls come back through callbacks that show toasts and update that state.
 */
@file:OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)

package app.ui.compose2

import android.widget.Toast
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.compose.AvatarImage
import app.ui.theme.Accent
import app.ui.theme.ShadowColor
import app.ui.theme.glassSurface
import app.ui.theme.isAppInDarkTheme
import app.ui.theme.setDarkTheme
import app.ui.theme.surfaceColor
import com.tortara.app.R
import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.HomeViewModel
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Wires the home screen together. It reads view-model state, owns the screen-level UI state, and
 * routes list taps either to the navigation callbacks or to the overlays declared inside it.
 */
@Composable
fun HomeScreen(
    modifier: Modifier,
    onUserClick: (User) -> Unit,
    onNavigateToUserList: () -> Unit,
    onStartCall: (User, Boolean) -> Unit,
    onNavigateToSettings: () -> Unit,
    viewModel: HomeViewModel?
) {
    // Java callers pass null here for the default view model.
    val viewModel = viewModel ?: hiltViewModel<HomeViewModel>()
    // Each flow is collected as Compose state, so a new emission recomposes the screen and re-runs
    // the derived list below whenever one of its keys changed.
    val users by viewModel.users.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val searchResults by viewModel.searchResults.collectAsState()
    val isSearching by viewModel.isSearching.collectAsState()

    // Plain remember is used, so these values last only while the screen stays in composition;
    // coming back to the screen starts again with an empty query and the ALL filter.
    var searchQuery by remember { mutableStateOf("") }
    var activeFilter by remember { mutableStateOf(ContactFilter.ALL) }
    var showAddContactSheet by remember { mutableStateOf(false) }
    // Created outside any conditional so the add-contact sheet and both of its close paths share
    // one state object; skipping the partial state makes the sheet open straight to full height.
    val addContactSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The messages are resolved here because stringResource is composable and cannot be called
    // inside the click and result callbacks that later show the toasts.
    val contactAddedMessage = stringResource(R.string.contact_added)
    val contactUpdatedMessage = stringResource(R.string.contact_updated)
    val contactAddFailedMessage = stringResource(R.string.contact_add_failed)
    val contactRemovedMessage = stringResource(R.string.contact_removed)
    val blockConfirmLabel = stringResource(R.string.block_contact_confirm)

    // Each of these holds the user an overlay is about, and null hides that overlay. More than one
    // can be non-null at once, for example the actions sheet and the block dialog it opens.
    var selectedUserForSheet by remember { mutableStateOf<User?>(null) }
    var showBlockConfirmation by remember { mutableStateOf<User?>(null) }
    var showReportDialog by remember { mutableStateOf<User?>(null) }
    var selectedUserForCall by remember { mutableStateOf<User?>(null) }

    // Copying the state into a local val gives a non-null value the lambdas below capture, so they
    // keep acting on the same user even after the state is cleared.
    val sheetUser = selectedUserForSheet
    if (sheetUser != null) {
        // Remembered inside the branch, so each opening of the actions sheet starts from a fresh
        // sheet state.
        val contactSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { selectedUserForSheet = null },
            sheetState = contactSheetState,
            containerColor = surfaceColor()
        ) {
            // Report and block do not act directly; they only store the user, which makes the
            // matching dialog below appear on the next composition.
            ContactActions(
                user = sheetUser,
                viewModel = viewModel,
                context = context,
                updatedMessage = contactUpdatedMessage,
                removedMessage = contactRemovedMessage,
                onDismiss = { selectedUserForSheet = null },
                onReport = { showReportDialog = sheetUser },
                onBlock = { showBlockConfirmation = sheetUser }
            )
        }
    }

    // Confirming calls blockContact with the user's id and then clears the state, which removes
    // the dialog; dismissing or pressing Cancel only clears it.
    val blockUser = showBlockConfirmation
    if (blockUser != null) {
        AlertDialog(
            onDismissRequest = { showBlockConfirmation = null },
            confirmButton = {
                Text(blockConfirmLabel, color = MaterialTheme.colorScheme.error, modifier = Modifier.clickable {
                    viewModel.blockContact(blockUser.id, blockConfirmLabel)
                    showBlockConfirmation = null
                })
            },
            dismissButton = {
                TextButton(onClick = { showBlockConfirmation = null }) { Text(stringResource(R.string.cancel)) }
            },
            title = { Text(stringResource(R.string.block_contact_title)) },
            text = { Text(stringResource(R.string.block_contact_message, blockUser.displayName)) },
            containerColor = surfaceColor()
        )
    }

    // The reason labels and toast texts are resolved only while the dialog is shown. The dialog's
    // confirm slot is empty, so tapping one of the reason rows is what sends a report.
    val reportUser = showReportDialog
    if (reportUser != null) {
        val reportSentMessage = stringResource(R.string.report_sent)
        val reportFailedMessage = stringResource(R.string.report_failed)
        val reportReasons = listOf(
            stringResource(R.string.report_reason_spam),
            stringResource(R.string.report_reason_abuse),
            stringResource(R.string.report_reason_fake),
            stringResource(R.string.report_reason_other)
        )
        AlertDialog(
            onDismissRequest = { showReportDialog = null },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showReportDialog = null }) { Text(stringResource(R.string.cancel)) }
            },
            title = { Text(stringResource(R.string.report_contact_title)) },
            text = {
                Column {
                    // Each reason is a full-width clickable row. Tapping one passes that reason's
                    // text to reportContact and closes the dialog at once; the toast appears
                    // later, when the callback reports success or failure.
                    reportReasons.forEach { reason ->
                        Text(reason, modifier = Modifier.fillMaxWidth().clickable {
                            // The report runs in the view model's scope, so it outlives the dialog
                            // closing just below.
                            viewModel.reportContact(reportUser.id, reason) { reported ->
                                Toast.makeText(context, if (reported) reportSentMessage else reportFailedMessage, Toast.LENGTH_SHORT).show()
                            }
                            showReportDialog = null
                        }.padding(vertical = 12.dp))
                    }
                }
            },
            containerColor = surfaceColor()
        )
    }

    // Recomputed only when users, the query or the filter change. ONLINE keeps online unblocked
    // users, BLOCKED keeps only blocked ones, and ALL keeps every unblocked user. A non-blank
    // query then keeps users whose username, display name or bio contain it, ignoring case; a null
    // bio never matches. The sort is stable, so favorites rise to the top and ties keep their
    // order: users A online, B blocked, C favorite with ALL and no query give C, A.
    val displayedContacts = remember(users, searchQuery, activeFilter) {
        val filtered = when (activeFilter) {
            ContactFilter.ONLINE -> users.filter { it.isOnline && !it.isBlocked }
            ContactFilter.BLOCKED -> users.filter { it.isBlocked }
            else -> users.filter { !it.isBlocked }
        }
        (if (searchQuery.isNotBlank()) {
            filtered.filter {
                it.username.contains(searchQuery, ignoreCase = true) ||
                it.displayName.contains(searchQuery, ignoreCase = true) ||
                it.bio?.contains(searchQuery, ignoreCase = true) == true
            }
        } else filtered).sortedByDescending { it.isFavorite }
    }

    // Counts every online user in the list regardless of blocked state; the number is used only as
    // the ONLINE chip's badge.
    val onlineUsersCount = remember(users) { users.count { it.isOnline } }

    isAppInDarkTheme()

    // The column and the floating button share one Box so the button can be aligned to the
    // bottom-end corner above the list.
    Box(modifier = modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            HomeHeader(isRefreshing = isLoading, onRefresh = { viewModel.refreshUsers() }, onNavigateToSettings = onNavigateToSettings)
            SearchBar(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), query = searchQuery, onQueryChange = { searchQuery = it })
            // selectedCount receives the online count computed above, so only the online chip can
            // show a badge.
            FilterChips(activeFilter = activeFilter, onFilterChange = { activeFilter = it }, selectedCount = onlineUsersCount, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            // weight(1f) gives the refresh box all the height left after the header, search bar
            // and chips. Pulling calls refreshUsers, and isLoading drives the indicator.
            PullToRefreshBox(isRefreshing = isLoading, onRefresh = { viewModel.refreshUsers() }, modifier = Modifier.weight(1f)) {
                // The empty state appears only when nothing matches and no load is running; during
                // a load with nothing to show, an empty LazyColumn is shown instead.
                if (displayedContacts.isEmpty() && !isLoading) {
                    EmptyState(filter = activeFilter, searchQuery = searchQuery, hasUsers = users.isNotEmpty(), onAddContactClick = { showAddContactSheet = true })
                } else {
                    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Rows are keyed by user id so each keeps its own state, such as its press
                        // animation, when the list is filtered or reordered; LazyColumn rejects
                        // duplicate keys, so ids must be unique.
                        items(items = displayedContacts, key = { it.id }) { u ->
                            UserListItem(user = u, onClick = { onUserClick(u) },
                                onCall = { selectedUserForCall = u },
                                onLongClick = { selectedUserForSheet = u })
                        }
                    }
                }
            }
        }
        // Floating add-contact button. The shadow is applied before clip and background so all
        // three follow the same rounded shape, and clickable covers the whole clipped square.
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 18.dp, bottom = 100.dp)
                .size(56.dp)
                .shadow(18.dp, shape = RoundedCornerShape(18.dp), spotColor = ShadowColor)
                .clip(RoundedCornerShape(18.dp))
                .background(brush = Brush.linearGradient(listOf(Color(0xFF8C8CF4), Color(0xFF6E8AE8), Color(0xFF66A8EA))))
                .clickable { showAddContactSheet = true },
            contentAlignment = Alignment.Center
        ) {
            Icon(painterResource(R.drawable.ic_person_add), stringResource(R.string.contacts_add_contact), modifier = Modifier.size(26.dp), tint = Color.White)
        }
    }

    // The sheet is composed only while the flag is true, so its own query text and focus request
    // start fresh each time it opens.
    if (showAddContactSheet) {
        AddContactBottomSheet(sheetState = addContactSheetState, searchResults = searchResults, visible = isSearching,
            onSearch = { viewModel.searchUsers(it) },
            onAddContact = { user, onResult ->
                viewModel.sendContactRequest(user.id) { added ->
                    onResult(added)
                    // On every result, the row's callback runs first so its button stops loading,
                    // and then a toast reports the outcome. Only a successful add also closes the
                    // sheet.
                    Toast.makeText(context, if (added) contactAddedMessage else contactAddFailedMessage, Toast.LENGTH_SHORT).show()
                    // Closing waits for the hide animation to finish before removing the sheet and
                    // clearing the search, so the sheet slides out instead of vanishing.
                    if (added) scope.launch {
                        addContactSheetState.hide()
                        showAddContactSheet = false
                        viewModel.clearSearch()
                    }
                }
            },
            onDismiss = {
                scope.launch { addContactSheetState.hide() }.invokeOnCompletion {
                    // invokeOnCompletion runs when the hide job finishes or is cancelled, so the
                    // flag is reset and the search cleared even if the animation is interrupted.
                    showAddContactSheet = false
                    viewModel.clearSearch()
                }
            },
            isContactCheck = { viewModel.isContact(it.id) })
    }

    // Video and audio pass true and false as the second argument of onStartCall and then clear the
    // selection, which closes the sheet; dismissing only clears it.
    val callUser = selectedUserForCall
    if (callUser != null) {
        CallChoiceSheet(user = callUser, onVideoCall = { onStartCall(callUser, true); selectedUserForCall = null },
            onAudioCall = { onStartCall(callUser, false); selectedUserForCall = null }, onDismiss = { selectedUserForCall = null })
    }
}

/**
 * Top bar with the logo, the app title, a theme toggle and a settings button.
 */
@Composable
fun HomeHeader(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    onNavigateToSettings: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(painter = painterResource(id = R.drawable.umbra2), contentDescription = stringResource(R.string.app_name), modifier = Modifier.size(50.dp))
        Spacer(modifier = Modifier.width(8.dp))
        // The title is built from three styled spans, so its second letter is drawn in Accent
        // while the rest uses onSurface.
        Text(buildAnnotatedString { withStyle(SpanStyle(color = MaterialTheme.colorScheme.onSurface)) { append("U") }; withStyle(SpanStyle(color = Accent)) { append("m") }; withStyle(SpanStyle(color = MaterialTheme.colorScheme.onSurface)) { append("bera") } }, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
        Spacer(modifier = Modifier.weight(1f))
        val context = LocalContext.current
        val isDark = isAppInDarkTheme()
        // A tap passes the opposite of the current theme to setDarkTheme, and the icon shows the
        // mode a tap will switch to: the light icon in dark mode, the dark icon otherwise.
        Box(modifier = Modifier.size(40.dp).glassSurface(12).clickable { setDarkTheme(context, !isDark) }, contentAlignment = Alignment.Center) {
            Icon(if (isDark) Icons.Default.LightMode else Icons.Default.DarkMode, stringResource(R.string.settings_theme), modifier = Modifier.size(20.dp), tint = Accent)
        }
        Spacer(modifier = Modifier.width(10.dp))
        Box(modifier = Modifier.size(40.dp).glassSurface(12).clickable { onNavigateToSettings() }, contentAlignment = Alignment.Center) {
            Icon(Icons.Default.Settings, stringResource(R.string.settings_title), modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurface)
        }
    }
}

/**
 * Single-line search field inside a glass surface. The caller owns the text and receives every
 * edit through onQueryChange.
 */
@Composable
fun SearchBar(modifier: Modifier, query: String, onQueryChange: (String) -> Unit) {
    val placeholder = stringResource(R.string.home_search_hint)
    val colorScheme = MaterialTheme.colorScheme
    Box(modifier = modifier.fillMaxWidth().glassSurface(16)) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 13.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Search, stringResource(R.string.common_search), modifier = Modifier.size(20.dp), tint = colorScheme.onSurfaceVariant)
            Spacer(modifier = Modifier.width(12.dp))
            // BasicTextField applies no Material styling, so the text color and size come from the
            // theme here and the placeholder is drawn in decorationBox.
            BasicTextField(value = query, onValueChange = onQueryChange, modifier = Modifier.weight(1f), textStyle = TextStyle(color = colorScheme.onSurface, fontSize = 16.sp), singleLine = true,
                decorationBox = { innerTextField ->
                    Box {
                        // The placeholder sits in the same Box beneath the inner field and shows
                        // only while the text is empty, so it disappears with the first typed
                        // character.
                        if (query.isEmpty()) Text(placeholder, color = colorScheme.onSurfaceVariant, fontSize = 16.sp)
                        innerTextField()
                    }
                })
            // The clear button appears only when there is text, and it clears the field by sending
            // an empty string through the same callback the field uses.
            if (query.isNotEmpty()) { IconButton(onClick = { onQueryChange("") }, modifier = Modifier.size(24.dp)) { Icon(Icons.Default.Close, stringResource(R.string.settings_notifications_close)) } }
        }
    }
}

/**
 * Three fixed chips. Each is marked selected by comparing its filter with activeFilter, and only
 * the online chip receives a count.
 */
@Composable
fun FilterChips(activeFilter: ContactFilter, onFilterChange: (ContactFilter) -> Unit, selectedCount: Int, modifier: Modifier) {
    val allLabel = stringResource(R.string.quick_filter_all)
    val onlineLabel = stringResource(R.string.quick_filter_online)
    val blockedLabel = stringResource(R.string.quick_filter_blocked)
    LazyRow(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        item { FilterChip(label = allLabel, selected = activeFilter == ContactFilter.ALL, onClick = { onFilterChange(ContactFilter.ALL) }) }
        item { FilterChip(label = onlineLabel, selected = activeFilter == ContactFilter.ONLINE, onClick = { onFilterChange(ContactFilter.ONLINE) }, count = selectedCount) }
        item { FilterChip(label = blockedLabel, selected = activeFilter == ContactFilter.BLOCKED, onClick = { onFilterChange(ContactFilter.BLOCKED) }) }
    }
}

/**
 * Picks an icon, title and subtitle for an empty list. The branches are checked in order: having
 * no users at all outranks an active search, and an active search outranks the filter.
 */
@Composable
fun EmptyState(
    filter: ContactFilter, searchQuery: String, hasUsers: Boolean,
    onAddContactClick: () -> Unit, modifier: Modifier = Modifier
) {
    val noContacts = stringResource(R.string.no_contacts)
    val noResults = stringResource(R.string.search_no_results)
    val noOnlineContacts = stringResource(R.string.online_no_contacts)
    val searchPrompt = stringResource(R.string.search_prompt)
    val noBlockedContacts = stringResource(R.string.no_blocked_contacts)
    val addContactDesc = stringResource(R.string.contacts_add_contact_desc)
    val searchUsersDesc = stringResource(R.string.search_users_desc)

    Column(
        modifier = modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center
    ) {
        // Example: with users present, the query zz and the BLOCKED filter, the search branch wins
        // and shows the no-results title rather than the blocked one.
        val (icon, title, subtitle) = when {
            !hasUsers -> Triple(Icons.Default.PersonAdd, noContacts, addContactDesc)
            searchQuery.isNotBlank() -> Triple(Icons.Default.Search, noResults, searchUsersDesc)
            filter == ContactFilter.ONLINE -> Triple(Icons.Default.Chat, noOnlineContacts, searchUsersDesc)
            filter == ContactFilter.BLOCKED -> Triple(Icons.Default.Block, noBlockedContacts, "")
            else -> Triple(Icons.Default.Chat, noResults, searchUsersDesc)
        }
        // The icon circle is clickable only when there are no users, which is also the only case
        // that shows the extra add button below.
        Box(
            modifier = Modifier.size(80.dp).clip(CircleShape).background(Color(0xFF181B22))
                .clickable(enabled = !hasUsers, onClick = onAddContactClick),
            contentAlignment = Alignment.Center
        ) {
            Icon(icon, null, modifier = Modifier.size(40.dp), tint = if (!hasUsers) Accent else Color(0xFF8696A0))
        }
        Spacer(modifier = Modifier.height(16.dp))
        Text(title, color = Color(0xFFE9EDEF), fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Spacer(modifier = Modifier.height(8.dp))
        Text(subtitle, color = Color(0xFF8696A0), fontSize = 14.sp)
        // This button and the circle above both call onAddContactClick, which opens the
        // add-contact sheet in HomeScreen.
        if (!hasUsers) {
            Spacer(modifier = Modifier.height(24.dp))
            Surface(modifier = Modifier.clickable(onClick = onAddContactClick),
                shape = RoundedCornerShape(12.dp), color = Accent) {
                Text(stringResource(R.string.contacts_add_contact), modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
                    color = Color.White, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * Hosts the add-contact search in a modal sheet. The typed query is kept here, and onSearchAction
 * sends it to onSearch after dropping the keyboard and focus.
 */
@Composable
fun AddContactBottomSheet(
    sheetState: SheetState, searchResults: List<User>, visible: Boolean,
    onSearch: (String) -> Unit, onAddContact: (User, (Boolean) -> Unit) -> Unit,
    onDismiss: () -> Unit, isContactCheck: suspend (User) -> Boolean
) {
    // Local to the sheet, so the text is lost once HomeScreen stops composing the sheet after it
    // closes.
    var searchQuery by remember { mutableStateOf("") }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val focusRequester = remember { FocusRequester() }
    // Requests focus once, when the sheet enters composition, so the field is ready for typing.
    // The requester must be attached to a focusable field by then.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // Hides the keyboard and runs the search for the current text
    val onSearchAction = remember(onSearch, keyboardController, focusManager) {
        {
            keyboardController?.hide()
            focusManager.clearFocus()
            // searchQuery is not a key, but the lambda reads it through its state holder when it
            // runs, so the remembered lambda always searches the latest text.
            onSearch(searchQuery)
        }
    }
    // imePadding keeps the sheet's content above the software keyboard while the field has focus.
    ModalBottomSheet(onDismissRequest = onDismiss, modifier = Modifier.imePadding(), sheetState = sheetState,
        containerColor = surfaceColor(), contentColor = MaterialTheme.colorScheme.onSurface) {
        ContactSearchContent(
            onSearch = onSearch,
            visible = visible,
            searchResults = searchResults,
            requester = focusRequester,
            onSearchAction = onSearchAction,
            searchQuery = searchQuery,
            onSearchQueryChange = { searchQuery = it },
            onAddContact = onAddContact,
            isContactCheck = isContactCheck
        )
    }
}

/**
 * One search hit with an add button. isContact starts false and is filled in by the suspend check
 * keyed on the user id, so the add button can show briefly until the check returns.
 */
@Composable
fun SearchResultItem(
    user: User, searchQuery: String, onAddContact: ((Boolean) -> Unit) -> Unit,
    isContactCheck: suspend (User) -> Boolean
) {
    var isContact by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }
    LaunchedEffect(user.id) { isContact = isContactCheck(user) }
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = Color(0xFF181B22)) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(user.displayName, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
                Text("@${user.username}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                val bio = user.bio
                // The bio line is drawn only when the bio is neither null nor blank.
                if (!bio.isNullOrBlank()) Text(bio, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
            // Tapping add disables the button and shows a spinner. The result callback clears
            // loading and sets isContact to the outcome, so a failure brings the button back and a
            // success swaps it for the already-a-contact label.
            if (isContact) Text(stringResource(R.string.search_already_contact), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            else Button(onClick = { isLoading = true; onAddContact { added -> isLoading = false; isContact = added } },
                enabled = !isLoading, contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)) {
                if (isLoading) CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = Accent)
                else Text(stringResource(R.string.contact_add), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * Contact row card. A shared interaction source lets the press state drive a bouncy scale down to
 * 0.97 while the ripple indication is switched off.
 */
@Composable
fun UserListItem(
    user: User, onClick: () -> Unit, onCall: () -> Unit,
    onLongClick: () -> Unit, modifier: Modifier = Modifier
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.97f else 1f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessHigh),
        label = "userItemScale"
    )
    val isDark = isAppInDarkTheme()
    val primaryGradientStart = Color(0xFF6E8AE8)
    val primaryGradientEnd = Color(0xFF8C7CEC)
    val onlineColor = Color(0xFF4FB286)
    // Brushes built from constant colors are remembered without keys; only the card background
    // depends on isDark and is rebuilt when the theme changes.
    val glassBorder = remember { Brush.linearGradient(listOf(primaryGradientStart.copy(alpha = 0.55f), primaryGradientEnd.copy(alpha = 0.55f))) }
    val primaryGradient = remember { Brush.linearGradient(listOf(primaryGradientStart, primaryGradientEnd)) }
    val callButtonBg = remember { Brush.linearGradient(listOf(primaryGradientStart.copy(alpha = 0.18f), primaryGradientEnd.copy(alpha = 0.18f))) }
    val cardBg = remember(isDark) {
        if (isDark) {
            Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.10f), Color.White.copy(alpha = 0.035f)))
        } else {
            Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.85f), Color.White.copy(alpha = 0.65f)))
        }
    }
    val textMain = if (isDark) Color.White else Color(0xFF15151F)
    val textSub = Color(if (isDark) 0xFF9CA3B4 else 0xFF6B7280)

    // scale comes before clip, background and border, so the whole card, border included, shrinks
    // when pressed; clip comes before background so the gradient follows the rounded corners.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .scale(scale)
            .clip(RoundedCornerShape(16.dp))
            .background(cardBg)
            .border(1.dp, glassBorder, RoundedCornerShape(16.dp))
            .combinedClickable(interactionSource = interactionSource, indication = null, onLongClick = onLongClick, onClick = onClick)
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Box(contentAlignment = Alignment.Center) {
                // The 50dp avatar sits inside a 56dp gradient circle, leaving a 3dp ring on each
                // side.
                Box(modifier = Modifier.size(56.dp).clip(CircleShape).background(primaryGradient), contentAlignment = Alignment.Center) {
                    AvatarImage(user.avatar, user.initials, size = 50.dp, showOnlineIndicator = false)
                }
                // The online dot is overlaid on the avatar's bottom-end corner and drawn only for
                // online users.
                if (user.isOnline) Box(modifier = Modifier.size(15.dp).align(Alignment.BottomEnd)
                    .shadow(6.dp, CircleShape, ambientColor = onlineColor, spotColor = onlineColor)
                    .border(2.5.dp, Color(0xFF0B0A14), CircleShape)
                    .clip(CircleShape)
                    .background(onlineColor))
            }
            Spacer(modifier = Modifier.width(14.dp))
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (user.isFavorite) Icon(Icons.Default.PushPin, stringResource(R.string.common_pin), modifier = Modifier.size(15.dp).padding(end = 4.dp), tint = primaryGradientStart)
                    Text(user.displayName, color = textMain, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                Spacer(modifier = Modifier.height(3.dp))
                // Online users show the lowercased online label, with Locale.ROOT keeping the
                // lowercasing independent of the device's locale rules. Other users show their
                // bio, or @username when the bio is null.
                if (user.isOnline) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(modifier = Modifier.size(6.dp).clip(CircleShape).background(onlineColor))
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(stringResource(R.string.quick_filter_online).lowercase(Locale.ROOT),
                            color = onlineColor,
                            fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                    }
                } else {
                    Text(user.bio ?: "@${user.username}", color = textSub,
                        fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            // The call button calls onCall, which opens the call choice sheet in HomeScreen; the
            // chat button calls the same onClick as the card itself.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.size(40.dp).clip(CircleShape).background(callButtonBg)
                    .border(1.dp, glassBorder, CircleShape).clickable(onClick = onCall), contentAlignment = Alignment.Center) {
                    Icon(Icons.Default.Call, stringResource(R.string.call_type_dialog_title),
                        modifier = Modifier.size(18.dp), tint = primaryGradientStart)
                }
                Spacer(modifier = Modifier.width(10.dp))
                Box(modifier = Modifier.size(40.dp).clip(RoundedCornerShape(14.dp)).background(primaryGradient)
                    .clickable(onClick = onClick), contentAlignment = Alignment.Center) {
                    Icon(Icons.Default.Chat, stringResource(R.string.action_message),
                        modifier = Modifier.size(18.dp), tint = Color.White)
                }
            }
        }
    }
}

/**
 * Full-width action row whose icon and label share one color, defaulting to onSurface.
 */
@Composable
fun SheetAction(icon: ImageVector, label: String, color: Color = MaterialTheme.colorScheme.onSurface, onClick: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 22.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, modifier = Modifier.size(20.dp), tint = color)
        Spacer(modifier = Modifier.width(18.dp)); Text(label, color = color, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Outlined buttons get a gradient border and onSurface text, and filled ones get white text. The
 * label also serves as the icon's content description.
 */
@Composable
fun CallChoiceButton(icon: ImageVector, label: String, color: Brush, onClick: () -> Unit, modifier: Modifier, outlined: Boolean = false) {
    val glassBorder = Brush.linearGradient(listOf(Color(0xFF6E8AE8).copy(alpha = 0.55f), Color(0xFF8C7CEC).copy(alpha = 0.55f)))
    val textColor = if (outlined) MaterialTheme.colorScheme.onSurface else Color.White
    Column(modifier = modifier
        .clip(RoundedCornerShape(16.dp))
        .background(brush = color)
        .then(if (outlined) Modifier.border(1.dp, glassBorder, RoundedCornerShape(16.dp)) else Modifier)
        .clickable(onClick = onClick).padding(vertical = 18.dp),
        horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        Icon(icon, label, modifier = Modifier.size(26.dp), tint = textColor)
        Spacer(modifier = Modifier.height(8.dp)); Text(label, color = textColor, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Shows the call choice content in a modal sheet. The video and audio taps go straight to the two
 * callbacks, and swiping the sheet away or tapping outside it calls onDismiss.
 */
@Composable
fun CallChoiceSheet(user: User, onVideoCall: () -> Unit, onAudioCall: () -> Unit, onDismiss: () -> Unit) {
    val primaryGradientStart = Color(0xFF6E8AE8)
    val primaryGradientEnd = Color(0xFF8C7CEC)

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = surfaceColor(), contentColor = MaterialTheme.colorScheme.onSurface) {
        // CallChoiceSheetContent returns a value that is invoked here with the sheet's ColumnScope
        // as its argument.
        CallChoiceSheetContent(
            contact = user,
            videoColor = primaryGradientStart,
            callColor = primaryGradientEnd,
            onVideoCall = onVideoCall,
            onCall = onAudioCall
        )(this)
    }
}

/**
 * Pill-shaped filter chip. Background and border both take brushes, so the unselected colors are
 * wrapped in two-stop gradients of a single color, which gives a flat fill.
 */
@Composable
fun FilterChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    count: Int? = null,
    modifier: Modifier = Modifier
) {
    // Colors switch between a dark and a light set. Selected chips use a translucent gradient fill
    // and a gradient border, while unselected chips use a faint fill and border.
    val isDark = isAppInDarkTheme()
    val primaryGradientStart = Color(0xFF6E8AE8)
    val primaryGradientEnd = Color(0xFF8C7CEC)
    val glassBorder = Brush.linearGradient(listOf(primaryGradientStart.copy(alpha = 0.7f), primaryGradientEnd.copy(alpha = 0.7f)))
    val unselectedBg = if (isDark) Color.White.copy(alpha = 0.06f) else Color.Black.copy(alpha = 0.05f)
    val unselectedBorder = (if (isDark) Color.White else Color.Black).copy(alpha = 0.08f)
    val unselectedText = Color(if (isDark) 0xFF9CA3B4 else 0xFF4B5563)
    val selectedText = if (isDark) Color.White else Color(0xFF15151F)

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(brush = if (selected) Brush.linearGradient(listOf(primaryGradientStart.copy(alpha = 0.22f), primaryGradientEnd.copy(alpha = 0.22f))) else Brush.linearGradient(listOf(unselectedBg, unselectedBg)))
            .border(1.dp, if (!selected) Brush.linearGradient(listOf(unselectedBorder, unselectedBorder)) else glassBorder, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
    ) {
        Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            val textColor = if (selected) selectedText else unselectedText
            Text(label, color = textColor, fontSize = 14.sp, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal)
            // The badge appears only for a positive count, so null or 0 hides it. The 18dp minimum
            // size keeps a one-digit count round, and longer counts widen it with 5dp side
            // padding: a count of 3 gives a round badge, while 120 gives a wider pill.
            if (count != null && count > 0) {
                Spacer(modifier = Modifier.width(7.dp))
                Box(modifier = Modifier.heightIn(min = 18.dp).widthIn(min = 18.dp).clip(CircleShape)
                    .background(brush = Brush.linearGradient(listOf(primaryGradientStart, primaryGradientEnd)))
                    .padding(horizontal = 5.dp), contentAlignment = Alignment.Center) {
                    // The line height equals the font size, so the digits add no extra line
                    // spacing and stay centered in the small badge.
                    Text(text = count.toString(), color = Color(0xFF0B0A14), fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, lineHeight = 11.sp)
                }
            }
        }
    }
}
