/*
 * Renders one of three composable bodies from a single function object: a row of call-control
 * buttons inside a FlowRow, an action sheet for one chat, or a contact-search sheet. Each public
 * constructor fixes a kind code and packs its arguments into one Boolean, six untyped slots and a
 * MutableState. invoke dispatches on the kind, and each body casts the slots back to the types its
 * constructor stored. The Boolean slot has a different meaning per body: the in-call flag, the
 * avatar's online indicator, or the searching flag. A mismatched slot throws ClassCastException at
 * the cast, or where the value is first used if its generic type is erased.
 */
package app.call.ui

import app.call.CallStatus
import app.call.CallStatusConnected
import app.ui.AppColorsSurface
import app.ui.chats.ChatSheetAction
import app.ui.compose.AvatarImage
import app.ui.compose2.UserListItem
import app.ui.fieldContainerModifier
import com.tortara.app.ui.compose.KeyboardDefaults
import com.tortara.app.R
import com.tortara.app.domain.model.Chat
import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.CallViewModel
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material.icons.filled.VoiceOverOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Composable content lambda whose body is selected by [kind].
 */
class ScreenContentLambda private constructor(
    private val kind: Int,
    private val inCall: Boolean,
    private val primary: Any?,
    private val secondary: Any?,
    private val tertiary: Any?,
    private val quaternary: Any?,
    private val quinary: Any?,
    private val senary: Any?,
    private val queryState: MutableState<*>,
) : @Composable (Any?) -> Unit {

    /**
     * Builds the contact-search sheet (kind 2). Slot order is: onQueryChange, users,
     * focusRequester, onSearch, onUserSelected, onMessage, with isSearching in the Boolean slot
     * and searchQuery as the state. addContactSheet reads the slots back in this order.
     */
    constructor(
        onQueryChange: (String) -> Unit,
        isSearching: Boolean,
        users: List<User>,
        focusRequester: FocusRequester,
        onSearch: () -> Unit,
        searchQuery: MutableState<String>,
        onUserSelected: (User, String) -> Unit,
        onMessage: (User, String) -> Unit,
    ) : this(2, isSearching, onQueryChange, users, focusRequester, onSearch, onUserSelected, onMessage, searchQuery)

    /**
     * Builds the chat action sheet (kind 1). Slot order is: chat, onPinToggle, onDelete,
     * displayName, avatarUrl, title, with showOnline in the Boolean slot and showSheet as the
     * state. chatItemSheet reads the slots back in this order.
     */
    constructor(
        chat: Chat,
        onPinToggle: () -> Unit,
        onDelete: () -> Unit,
        displayName: String,
        avatarUrl: String,
        showOnline: Boolean,
        title: String,
        showSheet: MutableState<Boolean>,
    ) : this(1, showOnline, chat, onPinToggle, onDelete, displayName, avatarUrl, title, showSheet)

    /**
     * Builds the call-control row (kind 0). Slot order is: viewModel, isMuted, uiState, isSpeaker,
     * isVideoEnabled, isScreenSharing, with inCall in the Boolean slot and showAddParticipant as
     * the state.
     */
    constructor(
        inCall: Boolean,
        viewModel: CallViewModel,
        isMuted: State<Boolean>,
        uiState: State<CallStatus>,
        isSpeaker: State<Boolean>,
        isVideoEnabled: State<Boolean>,
        isScreenSharing: State<Boolean>,
        showAddParticipant: MutableState<Boolean>,
    ) : this(0, inCall, viewModel, isMuted, uiState, isSpeaker, isVideoEnabled, isScreenSharing, showAddParticipant)

    /**
     * The caller must pass the receiver scope that matches the kind: a FlowRowScope for kind 0 and
     * a ColumnScope otherwise. Any other value throws on the cast.
     */
    @Composable
    override fun invoke(scope: Any?) {
        // Every kind other than 0 and 1 falls through to the contact-search sheet, not only kind
        // 2.
        when (kind) {
            0 -> callControlsRow(scope = scope as FlowRowScope)
            1 -> chatItemSheet(scope = scope as ColumnScope)
            else -> addContactSheet(scope = scope as ColumnScope)
        }
    }

    @Composable
    private fun callControlsRow(scope: FlowRowScope) {
        // The State casts are unchecked because of erasure. Reading each .value during composition
        // subscribes this body, so a change to any of these states recomposes the row.
        val viewModel = primary as CallViewModel
        val isMuted: State<Boolean> = secondary as State<Boolean>
        val uiState: State<CallStatus> = tertiary as State<CallStatus>
        val isSpeaker: State<Boolean> = quaternary as State<Boolean>
        val isVideoEnabled: State<Boolean> = quinary as State<Boolean>
        val isScreenSharing: State<Boolean> = senary as State<Boolean>
        val showAddParticipant = queryState as MutableState<Boolean>
        // Some buttons test this flag and others repeat the same condition inline. Both forms are
        // true only when the call is active and its status is CallStatusConnected.
        val isConnected = inCall && uiState.value == CallStatusConnected

        // Mute button. It is highlighted while muted, and its label names the action a tap would
        // take: it reads "unmute" while muted. It is usable only in a connected call.
        CallControlButton(
            icon = if (isMuted.value) Icons.Default.MicOff else Icons.Default.Mic,
            label = if (isMuted.value) stringResource(R.string.call_unmute) else stringResource(R.string.call_mute),
            isActive = isMuted.value,
            isEnabled = inCall && uiState.value == CallStatusConnected,
            onClick = { viewModel.toggleMute() },
        )

        // Speaker toggle. Its icon and label switch on isSpeaker, and it is disabled until the
        // call is in progress and connected.
        CallControlButton(
            icon = if (isSpeaker.value) Icons.Default.VoiceOverOff else Icons.Default.RecordVoiceOver,
            label = if (isSpeaker.value) stringResource(R.string.call_speaker_earpiece) else stringResource(R.string.call_speaker),
            isActive = isSpeaker.value,
            isEnabled = isConnected,
            onClick = { viewModel.toggleSpeaker() },
        )

        // When the call is active, this is a live video toggle that is highlighted when video is
        // off. Outside a call but with a connected status, a fixed Videocam button appears instead
        // and is always disabled, so its onClick cannot fire from this row.
        if (inCall) {
            CallControlButton(
                icon = if (isVideoEnabled.value) Icons.Default.Videocam else Icons.Default.VideocamOff,
                label = if (isVideoEnabled.value) stringResource(R.string.call_video_off) else stringResource(R.string.call_video_on),
                isActive = !isVideoEnabled.value,
                isEnabled = uiState.value == CallStatusConnected,
                onClick = { viewModel.toggleVideo() },
            )
        } else if (uiState.value == CallStatusConnected) {
            CallControlButton(
                icon = Icons.Default.Videocam,
                label = stringResource(R.string.call_video),
                isActive = false,
                isEnabled = false,
                onClick = { viewModel.startOutgoingVideoCall() },
            )
        }

        // Loudspeaker button. Its highlight follows the same isSpeaker state as the speaker toggle
        // above, so both buttons light up together.
        CallControlButton(
            icon = Icons.Default.VolumeUp,
            label = stringResource(R.string.call_loudspeaker),
            isActive = isSpeaker.value,
            isEnabled = inCall && uiState.value == CallStatusConnected,
            onClick = { viewModel.toggleLoudspeaker() },
        )

        // The add-participant button is only composed once the status is connected, and it is only
        // enabled while in a call. A tap just sets the shared state to true, and whoever owns that
        // state shows the picker. Example: inCall=true, connected, video off gives six buttons:
        // mute, speaker, video (highlighted), loudspeaker, add user and end call. With
        // inCall=false and connected, five buttons show and all are disabled.
        if (uiState.value == CallStatusConnected) {
            CallControlButton(
                icon = Icons.Default.PersonAdd,
                label = stringResource(R.string.call_add_user),
                isActive = false,
                isEnabled = inCall,
                onClick = { showAddParticipant.value = true },
            )
        }

        // The camera-switch button exists only while video is on, so turning video off removes it
        // from the row rather than disabling it.
        if (inCall) {
            if (isVideoEnabled.value) {
                CallControlButton(
                    icon = Icons.Default.Cameraswitch,
                    label = stringResource(R.string.call_switch_camera),
                    isActive = false,
                    isEnabled = uiState.value == CallStatusConnected,
                    onClick = { viewModel.switchCamera() },
                )
            }
            // End call is shown only for an active, connected call, and it is always enabled when
            // shown.
            if (uiState.value == CallStatusConnected) {
                CallControlButton(
                    icon = Icons.Default.Call,
                    label = stringResource(R.string.call_end),
                    isActive = false,
                    isEnabled = true,
                    onClick = { viewModel.endCall() },
                )
            }
        }
    }

    @Composable
    private fun chatItemSheet(scope: ColumnScope) {
        // Function-type casts are unchecked. A wrong lambda here would only fail when it is
        // called.
        val chat = primary as Chat
        val onPinToggle = secondary as () -> Unit
        val onDelete = tertiary as () -> Unit
        val displayName = quaternary as String
        val avatarUrl = quinary as String
        val title = senary as String
        val showSheet = queryState as MutableState<Boolean>
        // navigationBarsPadding keeps the last action clear of the system navigation bar at the
        // bottom of the sheet.
        Column(modifier = Modifier.fillMaxWidth().navigationBarsPadding()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, bottom = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The Boolean slot holds showOnline for this kind, so it drives the avatar's
                // online indicator.
                AvatarImage(displayName, avatarUrl, size = 44.dp, showOnline = inCall)
                Spacer(modifier = Modifier.width(12.dp))
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            }
            HorizontalDivider(color = MaterialTheme.colorScheme.outline)
            // The label flips between pin and unpin from chat.isPinned. The same callback runs
            // either way and is left to do the toggling.
            ChatSheetAction(
                icon = Icons.Default.PushPin,
                label = if (chat.isPinned) stringResource(R.string.chat_unpin) else stringResource(R.string.chat_pin),
                tint = MaterialTheme.colorScheme.onSurface,
                onClick = {
                    showSheet.value = false
                    onPinToggle()
                },
            )
            // Both actions set showSheet to false before invoking their callback, so the sheet
            // starts to dismiss even if the callback throws.
            ChatSheetAction(
                icon = Icons.Default.Delete,
                label = stringResource(R.string.chat_delete),
                tint = MaterialTheme.colorScheme.error,
                onClick = {
                    showSheet.value = false
                    onDelete()
                },
            )
            Spacer(modifier = Modifier.height(8.dp))
        }
    }

    @Composable
    private fun addContactSheet(scope: ColumnScope) {
        // Slot meanings differ from the other kinds. Here the Boolean slot is isSearching and the
        // state is the editable query text.
        val onQueryChange = primary as (String) -> Unit
        val onSearch = quaternary as () -> Unit
        val onUserSelected = quinary as (User, String) -> Unit
        val onMessage = senary as (User, String) -> Unit
        val searchQuery = queryState as MutableState<String>
        val users = secondary as List<User>
        val focusRequester = tertiary as FocusRequester

        // The column scrolls vertically, so a long user list stays reachable within the sheet's
        // height.
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(16.dp).navigationBarsPadding(),
        ) {
            Text(stringResource(R.string.add_contact_title), color = MaterialTheme.colorScheme.onSurface, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(8.dp))
            Text(stringResource(R.string.invite_subtitle), color = Color(0xFF8696A0), fontSize = 14.sp)
            Spacer(modifier = Modifier.height(16.dp))

            // fieldContainerModifier takes 16 and a full-width base modifier. It is used here as
            // the styled container around the search row.
            Box(modifier = fieldContainerModifier(16, Modifier.fillMaxWidth())) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Default.Search, null, tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(20.dp))
                    Spacer(modifier = Modifier.width(12.dp))
                    // Typing writes straight into searchQuery rather than calling onQueryChange.
                    // The LaunchedEffect below forwards each new value.
                    BasicTextField(
                        value = searchQuery.value,
                        onValueChange = { searchQuery.value = it },
                        textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search, platformImeOptions = KeyboardDefaults.platformImeOptions),
                        keyboardActions = KeyboardActions(onSearch = { onSearch() }),
                        singleLine = true,
                        cursorBrush = SolidColor(AppColorsSurface),
                        modifier = Modifier.weight(1f).focusRequester(focusRequester),
                        decorationBox = { innerTextField -> innerTextField() },
                    )
                    // The clear button appears only when the query has text. Setting the query to
                    // "" re-keys the effect below, so onQueryChange also receives the empty
                    // string.
                    if (searchQuery.value.isNotEmpty()) {
                        IconButton(onClick = { searchQuery.value = "" }, modifier = Modifier.size(24.dp)) {
                            Icon(Icons.Default.Close, null)
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(14.dp))
            Row {
                Icon(Icons.Outlined.Shield, null, tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(18.dp).padding(top = 1.dp))
                Spacer(modifier = Modifier.width(10.dp))
                Text(stringResource(R.string.invite_search_info), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, lineHeight = 18.sp)
            }

            // Re-run the search whenever the query text changes.
            LaunchedEffect(searchQuery.value) {
                // This also runs once on first composition with the initial query. A new key
                // cancels any still-running previous effect before starting the next one.
                onQueryChange(searchQuery.value)
            }

            // The Boolean slot is isSearching here, so a spinner shows between the info text and
            // the results while a search is in flight.
            if (inCall) {
                Spacer(modifier = Modifier.height(16.dp))
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(22.dp), color = AppColorsSurface, strokeWidth = 2.dp)
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Each result passes the current query text along with the user. A tap goes to
            // onUserSelected and the item's call action goes to onMessage. A long press does
            // nothing.
            if (users.isNotEmpty()) {
                Text(stringResource(R.string.call_suggestions), color = Color(0xFF8696A0), fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Spacer(modifier = Modifier.height(8.dp))
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    users.forEach { user ->
                        UserListItem(user = user, onClick = { onUserSelected(user, searchQuery.value) }, onCall = { onMessage(user, searchQuery.value) }, onLongClick = {})
                    }
                }
            } else if (!inCall && searchQuery.value.isNotEmpty()) {
                // The empty-state message needs both no search in progress and a non-empty query.
                // An empty query with no users shows neither list nor message.
                Box(modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp), contentAlignment = Alignment.Center) {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.Search, null, tint = Color(0xFF8696A0), modifier = Modifier.size(48.dp))
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(stringResource(R.string.call_no_users_found), color = Color(0xFF8696A0), fontSize = 14.sp)
                    }
                }
            }

            // The trailing spacer leaves room under the last item when the sheet is scrolled to
            // the bottom.
            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}
