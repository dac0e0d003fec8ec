/*
 * Renders parts of a chat screen in Jetpack Compose from one class whose invoke() branches on a
 * kind number, so each instance holds the callbacks and states for one part. Sixteen loosely typed
 * fields are shared by all kinds and mean different things per kind. The reply/edit constructor
 * fills them for the message input. The other constructor fills them for the top bar and its
 * surface. Kind 1 draws a Surface and builds a kind 0 instance from its own fields inside it, and
 * fields are cast back to concrete types only at use time, so the constructor used must match the
 * kind read later.
 */
package app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Reply
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.model.User
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.currentComposer
import app.ui.compose.ConferenceAndChatLambda
import app.ui.compose.RecordIconContent
import common.StateBoundContent
import app.ui.compose.TextFieldPlaceholder
import app.ui.screens.ScreenContent3
import input.MessageKeyboardOptions
import theme.AccentColor
import theme.appBarBackground
import theme.roundedInputBackground

/**
 * Chat screen content selected by [kind]: 0 is the top app bar, 1 the surface around it,
 * 2 the message input with its reply/edit banner.
 */
class ChatScreenLambda private constructor(
    val kind: Int,
    val messageOrList: Any?,
    val editingMessage: Any?,
    val onMoreClick: () -> Unit,
    val hasInput: Boolean,
    val onAttachClick: () -> Unit,
    val onBackClick: () -> Unit,
    val pressState: Any?,
    val toggleAction: Any?,
    val onSend: Any?,
    val onRecordStart: Any?,
    val attachmentState: String,
    val onTextChanged: Any?,
    val isSending: Function<*>,
    val isEnabled: Boolean,
    val pulseScale: State<*>
) {

    /**
     * Builds the message-input part, always as kind 2: replyingTo and editing go to messageOrList
     * and editingMessage, the draft text to attachmentState, and each callback to the field of the
     * same name, so isSending and pressState hold plain lambdas here.
     */
    constructor(
        replyingTo: DecryptedMessage?,
        editing: DecryptedMessage?,
        onMoreClick: () -> Unit,
        hasInput: Boolean,
        onAttachClick: () -> Unit,
        onBackClick: () -> Unit,
        pressState: () -> Unit,
        toggleAction: () -> Unit,
        onSend: () -> Unit,
        onRecordStart: () -> Unit,
        text: String,
        onTextChanged: (String) -> Unit,
        isSending: () -> Unit,
        isEnabled: Boolean,
        pulseScale: State<*>
    ) : this(
        2, replyingTo, editing, onMoreClick, hasInput, onAttachClick, onBackClick, pressState, toggleAction,
        onSend, onRecordStart, text, onTextChanged, isSending, isEnabled, pulseScale
    )

    /**
     * Builds the top bar (kind 0) or its surface (kind 1), storing arguments out of parameter
     * order: selectionState goes to editingMessage, title to attachmentState, textState to
     * onTextChanged and actions to isSending. Passing kind 2 here would hand a SnapshotStateList
     * to the DecryptedMessage cast in the input branch and throw ClassCastException.
     */
    constructor(
        hasInput: Boolean,
        list: SnapshotStateList<*>,
        selectionState: MutableState<*>,
        isEnabled: Boolean,
        pulseScale: State<*>,
        sendState: State<*>,
        recordState: State<*>,
        onMoreClick: () -> Unit,
        title: String,
        actions: Function3<*, *, *, *>,
        pressState: MutableState<*>,
        onAttachClick: () -> Unit,
        onBackClick: () -> Unit,
        toggleState: MutableState<*>,
        textState: State<*>,
        kind: Int
    ) : this(
        kind, list, selectionState, onMoreClick, hasInput, onAttachClick, onBackClick, pressState, toggleState,
        sendState, recordState, title, textState, actions, isEnabled, pulseScale
    )

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // Only 0 and 1 are matched exactly; every other value, not just 2, renders the message
        // input.
        when (kind) {
            0 -> {
                // With hasInput true, the snapshot list feeds both the title and the navigation
                // button, and the actions come from the MutableState in editingMessage, passed to
                // StateBoundContent with the argument 3.
                if (hasInput) {
                    val list = messageOrList as SnapshotStateList<*>
                    TopAppBar(
                        title = { ChatTitleSlot(list) },
                        navigationIcon = { ChatCloseSelectionButton(list) },
                        actions = { StateBoundContent(editingMessage as MutableState<*>, 3)() },
                        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
                    )
                } else {
                    // Otherwise the title is built from isEnabled, pulseScale and the States held
                    // in onSend and onRecordStart, then invoked directly with the current
                    // composer. ChatTopBarActions gets the same fields cast to concrete types:
                    // onSend read as State<User?>, onTextChanged as State<Long>, attachmentState
                    // carrying the title string and isSending the three-argument actions callback.
                    TopAppBar(
                        title = {
                            ConferenceAndChatLambda(
                                isEnabled,
                                pulseScale,
                                onSend as State<*>,
                                onRecordStart as State<*>,
                                2
                            )(currentComposer, 0)
                        },
                        navigationIcon = { ScreenContent3(2, onMoreClick)() },
                        actions = {
                            ChatTopBarActions(
                                isEnabled,
                                pressState as MutableState<Boolean>,
                                toggleAction as MutableState<Boolean>,
                                onTextChanged as State<Long>,
                                onSend as State<User?>,
                                attachmentState,
                                isSending as (String?, Boolean, Boolean) -> Unit,
                                onAttachClick,
                                onBackClick
                            )
                        },
                        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
                    )
                }
            }

            // Paints the bar background from appBarBackground() with onSurface as content color;
            // the inner TopAppBar is transparent, so this color is what shows.
            1 -> Surface(
                color = appBarBackground(),
                contentColor = MaterialTheme.colorScheme.onSurface
            ) {
                // Rebuilds itself as kind 0 through the second constructor, whose argument order
                // maps each field back to the same field, so the inner bar sees exactly this
                // instance's values.
                ChatScreenLambda(
                    hasInput,
                    messageOrList as SnapshotStateList<*>,
                    editingMessage as MutableState<*>,
                    isEnabled,
                    pulseScale,
                    onSend as State<*>,
                    onRecordStart as State<*>,
                    onMoreClick,
                    attachmentState,
                    isSending as Function3<*, *, *, *>,
                    pressState as MutableState<*>,
                    onAttachClick,
                    onBackClick,
                    toggleAction as MutableState<*>,
                    onTextChanged as State<*>,
                    0
                )()
            }

            else -> Column(
                Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // In this branch the two fields hold the reply target and the message being
                // edited, and either may be null.
                val replyingTo = messageOrList as DecryptedMessage?
                val editing = editingMessage as DecryptedMessage?

                if (replyingTo != null || editing != null) {
                    // The banner appears when either message is set, and editing wins when both
                    // are: it chooses the Edit icon, the "Edit Message" label and the edited
                    // message's content.
                    Row(modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
                        .padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = if (editing != null) Icons.Filled.Edit else Icons.Filled.Reply,
                            contentDescription = null,
                            tint = AccentColor,
                            modifier = Modifier.size(20.dp)
                        )
                        Spacer(modifier = Modifier.width(12.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = if (editing != null) "Edit Message" else "Reply to Message",
                                color = AccentColor,
                                style = MaterialTheme.typography.labelMedium,
                                fontWeight = FontWeight.Bold
                            )
                            // Shows the chosen message's content on one ellipsized line; null
                            // content becomes an empty string.
                            Text(
                                text = (editing ?: replyingTo)?.content ?: "",
                                style = MaterialTheme.typography.bodySmall,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                        // This small button forwards its click to onMoreClick, the only handler
                        // wired into the banner.
                        IconButton(onClick = onMoreClick, modifier = Modifier.size(24.dp)) {
                            Icon(Icons.Filled.Reply, contentDescription = null)
                        }
                    }
                }

                // navigationBarsPadding lifts the input row above the system navigation bar before
                // the 8 dp padding is applied.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box {
                        // The open flag is remembered inside this Box, so it survives
                        // recomposition but belongs to this input row only.
                        var showSheet by remember { mutableStateOf(false) }

                        IconButton(
                            onClick = { showSheet = true }
                        ) {
                            Icon(Icons.Filled.Mic, contentDescription = null)
                        }

                        if (showSheet) {

                            // Because the sheet state is remembered inside the if, it is dropped
                            // when the sheet closes and recreated on the next open.
                            // skipPartiallyExpanded makes the sheet open fully rather than
                            // stopping half way.
                            val sheetState = rememberModalBottomSheetState(
                                skipPartiallyExpanded = true
                            )

                            ModalBottomSheet(
                                onDismissRequest = { showSheet = false },
                                sheetState = sheetState,
                                containerColor = MaterialTheme.colorScheme.surfaceVariant
                            ) {
                                // The three actions are the no-argument lambdas stored in
                                // toggleAction, onSend and onRecordStart. The trailing lambda lets
                                // the sheet content close the sheet by clearing showSheet, just as
                                // a dismiss does.
                                AttachmentSheetContent(
                                    toggleAction as () -> Unit,
                                    onSend as () -> Unit,
                                    onRecordStart as () -> Unit
                                ) { showSheet = false }
                            }
                        }
                    }

                    Spacer(modifier = Modifier.width(4.dp))
                    // The rounded background receives the weight modifier, so this pill fills
                    // whatever width the fixed-size buttons and spacers leave.
                    Row(roundedInputBackground(24, Modifier.weight(1f))
                        .padding(start = 18.dp, top = 6.dp, bottom = 6.dp, end = 6.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        // The field is controlled: it shows attachmentState and only hands each
                        // edit to onTextChanged, so typed text appears only after the caller
                        // passes the new string back. maxLines 4 caps how tall it grows.
                        BasicTextField(
                            value = attachmentState,
                            onValueChange = onTextChanged as (String) -> Unit,
                            modifier = Modifier.weight(1f),
                            textStyle = TextStyle(
                                color = MaterialTheme.colorScheme.onSurface,
                                fontSize = 16.sp
                            ),
                            keyboardOptions = MessageKeyboardOptions,
                            maxLines = 4,
                            decorationBox = TextFieldPlaceholder(attachmentState, 3),
                            cursorBrush = SolidColor(AccentColor)
                        )
                        // Clicking calls the isSending lambda; the icon comes from
                        // RecordIconContent, driven by isEnabled.
                        IconButton(onClick = isSending as () -> Unit, modifier = Modifier.size(32.dp)) {
                            RecordIconContent(isEnabled, 1)
                        }
                    }
                    // The round button below is scaled by pulseScale, whose value may be any
                    // Number. For example, a Float of 1.1 draws the 48 dp circle about 52.8 dp
                    // wide before the clip and gradient.
                    Spacer(modifier = Modifier.width(8.dp))
                    // The gesture handler restarts when editing, hasInput or any of the captured
                    // callbacks changes, so the running handler always uses the current values.
                    Box(modifier = Modifier
                        .size(48.dp)
                        .scale((pulseScale.value as Number).toFloat())
                        .clip(CircleShape)
                        .background(Brush.linearGradient(listOf(Color(0xFF8C8CF4), Color(0xFF6E8AE8), Color(0xFF66A8EA))))
                        .pointerInput(editing, hasInput, onAttachClick, onBackClick, pressState) {
                            // Runs the long-press handling inside the pointer scope. pressState is
                            // cast to () -> Unit because in this kind it holds the lambda from the
                            // reply/edit constructor.
                            MessageLongPressHandler(hasInput, editing, onAttachClick, onBackClick, pressState as () -> Unit)
                        },
                        contentAlignment = Alignment.Center) {
                        // Icon and spoken label follow the same order. An edit in progress shows
                        // Check with "Save" even when hasInput is true; otherwise input shows
                        // Send, and no input shows the microphone.
                        Icon(
                            imageVector = when {
                                editing != null -> Icons.Filled.Check
                                hasInput -> Icons.AutoMirrored.Filled.Send
                                else -> Icons.Filled.Mic},
                            contentDescription = when {
                                editing != null -> "Save"
                                hasInput -> "Send"
                                else -> "Record voice message"
                            },
                            tint = Color.White
                        )
                    }
                }
            }

        }
    }
}
