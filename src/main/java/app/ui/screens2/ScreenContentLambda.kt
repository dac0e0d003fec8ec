/*
 * Renders one of four screen bodies from a single Function3 object, chosen by an integer kind
 * fixed at construction: a profile editor (0), a group-creation form (1), a search field for
 * starting a new chat (2), or the video-chats list (any other value). Each secondary constructor
 * packs its own states, view model, launcher or callback into the same seven untyped slots. Each
 * content method casts those slots back to the types its constructor put there. invoke wraps the
 * dispatch in a composable lambda and runs it with the caller's scope receiver, composer and
 * change flags. All screen state lives in the State and MutableState holders passed in; the class
 * keeps none of its own.
 */
package app.ui.screens2

import app.ui.compose.AvatarImage
import app.ui.compose2.CallChoiceSheet
import app.ui.compose.SelectableParticipantRow
import app.ui.compose.TextInputField
import ui.videochats.CallList
import ui.videochats.EmptyChatScreen
import ui.videochats.videoChatLists
import app.core.AppColors
import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import coil.compose.AsyncImage
import com.tortara.app.R
import com.tortara.app.domain.model.Call
import com.tortara.app.domain.model.CurrentUser
import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.CreateGroupViewModel
import com.tortara.app.ui.viewmodel.NewChatViewModel

/**
 * The primary constructor is private, so instances come only from the three secondary
 * constructors. Each of them fixes which slot holds which value, and the content methods read the
 * slots back with unchecked casts. Changing the slot order in a constructor means changing the
 * matching casts in the content method for that kind.
 */
@Suppress("UNCHECKED_CAST")
class ScreenContentLambda private constructor(
    private val kind: Int, private val state: State<*>, private val inputState: MutableState<*>,
    private val dataSource: Any?, private val owner: Any?, private val secondValue: Any?, private val thirdValue: Any?
) : Function3<Any?, Composer, Int, Unit> {

    /**
     * Always kind 3, so invoke takes the else branch. Contacts go to dataSource, sessions to
     * owner, groups to secondValue and the call callback to thirdValue.
     */
    constructor(
        queryState: State<*>, contactsState: State<*>, selectedState: MutableState<*>,
        sessionsState: State<*>, groupsState: State<*>, onStartCall: Function2<*, *, *>
    ) : this(3, queryState, selectedState, contactsState, sessionsState, groupsState, onStartCall)

    /**
     * Shared by kinds 1 and 2, with the view model stored in owner. For kind 1, dataSource must be
     * the selected-id set state, and the two values the user-list and searching-flag states. For
     * kind 2, dataSource must be a Context and the two values must be Strings.
     */
    constructor(
        viewModel: ViewModel, inputState: MutableState<*>, state: State<*>,
        dataSource: Any?, secondValue: Any?, thirdValue: Any?, kind: Int
    ) : this(kind, state, inputState, dataSource, viewModel, secondValue, thirdValue)

    /**
     * Always kind 0. The launcher goes to owner, the current user to dataSource, the name to
     * inputState, and the email and bio to secondValue and thirdValue.
     */
    constructor(
        launcher: ManagedActivityResultLauncher<String, Uri?>, avatarState: State<*>, currentUserState: State<*>,
        nameState: MutableState<*>, emailState: MutableState<*>, bioState: MutableState<*>
    ) : this(0, avatarState, nameState, currentUserState, launcher, emailState, bioState)

    /**
     * The receiver is cast to the scope type that each kind expects. Callers must pass
     * PaddingValues for kinds 0 and 1, a LazyItemScope for kind 2 and a BoxScope otherwise, or the
     * cast throws a ClassCastException.
     */
    override fun invoke(receiver: Any?, composer: Composer, changed: Int) {
        val content: @Composable (Any?) -> Unit = { scope ->
            when (kind) { 0 -> ProfileHeaderContent(scope as PaddingValues); 1 -> CreateGroupContent(scope as PaddingValues); 2 -> NewChatItem(scope as LazyItemScope); else -> VideoChatsContent(scope as BoxScope) }
        }
        // A composable lambda with one parameter is compiled to a Function3 taking the composer and change flags.
        (content as androidx.compose.runtime.internal.ComposableLambda).invoke(receiver, composer, changed)
    }

    /**
     * The caller's padding is applied before scrolling and before the IME padding. The fixed 24dp
     * inset comes last, so it sits inside the scrolling, keyboard-aware area.
     */
    @Composable
    private fun ProfileHeaderContent(
    p: PaddingValues
) {
    val launcher = owner as ManagedActivityResultLauncher<String, Uri?>
    val currentUserState = dataSource as State<CurrentUser?>
    val nameState = inputState as MutableState<String>
    val emailState = secondValue as MutableState<String>
    val bioState = thirdValue as MutableState<String>
    Column(
        modifier = Modifier.fillMaxSize().padding(p).verticalScroll(rememberScrollState()).imePadding().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box {
            // A freshly picked image (a non-null Uri) takes precedence over the saved avatar.
            // Until one is picked, the user's avatar is shown with up to two uppercased initials
            // as fallback, e.g. nickname "anna" gives "AN", and no user gives "??".
            val avatarUri = state.value as Uri?
            if (avatarUri != null) {
                AsyncImage(model = avatarUri, contentDescription = stringResource(R.string.contact), modifier = Modifier.size(80.dp).clip(CircleShape), contentScale = ContentScale.Crop)
            } else {
                val currentUser = currentUserState.value
                val displayName = currentUser?.nickname ?: "??"
                AvatarImage(model = currentUser?.avatar, fallbackText = displayName.take(2).uppercase(), modifier = null)
            }
            // Only asks for image content. The picked Uri is delivered to the callback registered
            // with the launcher, not handled here.
            IconButton(onClick = { launcher.launch("image/*") }, modifier = Modifier.align(Alignment.BottomEnd)) {
                Icon(imageVector = Icons.Default.Edit, contentDescription = null)
            }
        }
        Spacer(modifier = Modifier.height(32.dp))
        // Each field writes straight into a caller-owned holder; nothing here persists the edits.
        TextInputField(value = nameState.value, onValueChange = { nameState.value = it }, placeholder = stringResource(R.string.enter_your_name), modifier = Modifier.fillMaxWidth(), imeAction = ImeAction.Next)
        Spacer(modifier = Modifier.height(16.dp))
        TextInputField(value = emailState.value, onValueChange = { emailState.value = it }, placeholder = stringResource(R.string.enter_your_email), modifier = Modifier.fillMaxWidth(), imeAction = ImeAction.Next)
        Spacer(modifier = Modifier.height(16.dp))
        // Only the bio allows multiple lines. Its Done action ends the Next chain that runs
        // through the name and email fields.
        TextInputField(value = bioState.value, onValueChange = { bioState.value = it }, placeholder = stringResource(R.string.bio), modifier = Modifier.fillMaxWidth(), imeAction = ImeAction.Done, singleLine = false)
        Spacer(modifier = Modifier.height(16.dp))
        // With no current user, the label ends in "@" with nothing after it.
        Text(
            text = "${stringResource(R.string.joined)}: @${currentUserState.value?.nickname ?: ""}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * The group name is written locally into nameState, but the search query goes through
 * vm.setSearchQuery. The field shows queryState, so typed text appears only once the view model's
 * update reaches that state.
 */
@Composable
    private fun CreateGroupContent(
    p: PaddingValues
) {
    val vm = owner as CreateGroupViewModel
    val queryState = state as State<String>
    val nameState = inputState as MutableState<String>
    val selectedIdsState = dataSource as State<Set<String>>
    val usersState = secondValue as State<List<User>>
    val isSearchingState = thirdValue as State<Boolean>
    Column(
        modifier = Modifier.fillMaxSize().padding(p),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier.size(64.dp).clip(RoundedCornerShape(18.dp))
                    .background(Brush.linearGradient(colors = listOf(AppColors.first3, AppColors.second5))),
                contentAlignment = Alignment.Center,
            ) {
                Icon(imageVector = Icons.Default.Group, contentDescription = null, modifier = Modifier.size(32.dp), tint = Color.White)
            }
            Spacer(modifier = Modifier.width(16.dp))
            TextInputField(
                value = nameState.value,
                onValueChange = { nameState.value = it },
                placeholder = stringResource(R.string.group_name),
                modifier = Modifier.weight(1f),
            )
        }
        TextInputField(
            value = queryState.value,
            onValueChange = { vm.setSearchQuery(it) },
            placeholder = stringResource(R.string.search_users),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        )
        // The selected-set size is passed as the format argument of the string resource, e.g.
        // three ids give the resource formatted with 3.
        val selectedCount = selectedIdsState.value.size
        Text(
            text = stringResource(R.string.selected_participants, selectedCount),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = AppColors.accent,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        Box(modifier = Modifier.weight(1f)) {
            // A spinner shows only while a search runs and no users are listed yet. An empty list
            // without a search in progress shows the no-results text. Any users present are
            // listed, so earlier results stay visible during a new search.
            if (isSearchingState.value && usersState.value.isEmpty()) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = AppColors.accent)
            } else if (usersState.value.isEmpty()) {
                Text(
                    text = stringResource(R.string.no_results),
                    modifier = Modifier.align(Alignment.Center).padding(32.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(vertical = 4.dp, horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    val searchResults = usersState.value
                    val selectedIds = selectedIdsState.value
                    // Rows are keyed by user id, so a row keeps its identity when the results
                    // reorder. LazyColumn requires these keys to be unique within the list.
                    items(searchResults.size, key = { searchResults[it].id }) { index ->
                        val user = searchResults[index]
                        // Selection is read from the set snapshot taken above, and toggling is
                        // delegated to the view model. A row's checked state therefore changes
                        // only when selectedIdsState is updated.
                        SelectableParticipantRow(
                            user = user,
                            isSelected = selectedIds.contains(user.id),
                            onToggle = { vm.toggleUserSelection(user.id) },
                        )
                    }
                }
            }
        }
    }
}

@Composable
    private fun NewChatItem(
    p: LazyItemScope
) {
    val viewModel = owner as NewChatViewModel
    val context = dataSource as Context
    val primaryText = secondValue as String
    val secondaryText = thirdValue as String
    val queryState = inputState as MutableState<String>
    val errorState = state as State<String?>
    val errorMessage = errorState.value
    // Any edit clears the previous add-by-address error, so the error text disappears as soon as
    // the query changes.
    val onQueryChange: (String) -> Unit = { text ->
        queryState.value = text
        viewModel.clearAddByAddressError()
    }
    // The search button sends a contact request for the current query. Its result flag is handed
    // to a ToastOnResult built from the context, both texts, the query state and 1. Both the
    // supporting text and the error styling follow errorState, so a null error hides both.
    OutlinedTextField(
        value = queryState.value, onValueChange = onQueryChange,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
        placeholder = { Text(stringResource(R.string.search_users)) },
        trailingIcon = {
            IconButton(onClick = { viewModel.sendContactRequestByAddress(queryState.value) { ok -> ToastOnResult(context, primaryText, secondaryText, queryState, 1).invoke(ok) } }) {
                Icon(imageVector = Icons.Default.Search, contentDescription = null)
            }
        },
        supportingText = if (errorMessage != null) { { Text(errorMessage) } } else null,
        isError = errorState.value != null,
        singleLine = true,
        shape = RoundedCornerShape(16.dp)
    )
}

@Composable
    private fun VideoChatsContent(
    p: BoxScope
) {
    val queryState = state as State<String>
    val filteredContactsState = dataSource as State<List<User>>
    val selectedState = inputState as MutableState<User?>
    val chatSessionsState = owner as State<List<Call>>
    val archivedSessionsState = secondValue as State<List<User>>
    val onStartCall = thirdValue as (String, Boolean) -> Unit
    // A non-empty query shows only the filtered contacts. An empty query with no sessions in
    // either list shows the empty screen. For example, an empty query with no chats but one
    // archived entry still shows the lists. Every branch reports a tapped entry by storing it in
    // selectedState.
    if (queryState.value.isNotEmpty()) {
        CallList(filteredContactsState.value) { selectedState.value = it }
    } else if (chatSessionsState.value.isEmpty() && archivedSessionsState.value.isEmpty()) {
        EmptyChatScreen()
    } else {
        videoChatLists(
            chatSessionsState.value,
            archivedSessionsState.value,
            filteredContactsState.value,
        ) { selectedState.value = it }
    }
    // The choice sheet is shown whenever an entry is selected. Audio calls onStartCall with the id
    // and false, and video with the id and true. Both actions then clear the selection, which
    // closes the sheet; dismissing clears it without starting a call.
    val selected = selectedState.value
    if (selected != null) {
        CallChoiceSheet(
            selected,
            onAudioCall = {
                onStartCall(selected.id, false)
                selectedState.value = null
            },
            onVideoCall = {
                onStartCall(selected.id, true)
                selectedState.value = null
            },
            onDismiss = { selectedState.value = null },
        )
    }
}

}
