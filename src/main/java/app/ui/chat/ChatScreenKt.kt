/*
 * Renders one chat conversation in Compose. ChatScreen collects the ChatViewModel's state flows
 * and keeps the screen's own UI state in remembered values: draft text, open dialogs and sheets,
 * selected message ids and the camera hand-off. It routes user actions back to the view model or
 * to the navigation callbacks. Messages go from the view model's list into a reversed LazyColumn
 * of MessageBubble items, and each item hands its card body to MessageBubbleContent, which
 * switches on the message type. MessageInput only draws the draft and the reply or edit target it
 * is given, and reports taps back up. Camera capture runs through requestCameraCapture and
 * createCameraUri, with pendingPickKind and pendingCameraUri carrying the request across the
 * permission prompt and the capture result.
 */
@file:JvmName("ChatScreenKt")

package app.ui.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Patterns
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import playback.PlaybackState
import app.ui.compose.AudioMessageContent
import app.ui.compose.composeIn
import app.ui.image.FileImage
import app.ui.screens.ScreenContentLambda
import com.tortara.app.domain.model.Chat
import com.tortara.app.domain.model.User
import app.ui.theme.AppColors
import app.ui.theme.ThemeColors
import com.tortara.app.R
import com.tortara.app.domain.model.ChatType
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.model.MessageStatus
import com.tortara.app.domain.model.MessageType
import com.tortara.app.ui.viewmodel.ChatViewModel
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Draws one tile of the attach sheet: a 96dp-wide clickable column holding a rounded 60dp square,
 * which is tinted with the given color at 16% alpha and carries the icon in the full color, and
 * the label below it. The whole column, clipped to a 16dp rounded shape, is the click target, so
 * the ripple follows that shape rather than just the icon square.
 */
@Composable
@JvmName("chatAttachOption")
fun ChatAttachOption(
    icon: ImageVector,
    label: String,
    color: Color,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .width(96.dp)
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The square's fill is the icon color at 0.16 alpha, so each option's tile is a pale
        // version of its own icon tint.
        Box(
            modifier = Modifier
                .size(60.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(color.copy(alpha = 0.16f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(icon, contentDescription = label, modifier = Modifier.size(28.dp), tint = color)
        }
        Spacer(modifier = Modifier.height(8.dp))
        // The label fills the tile's width and may wrap to two lines, so a long translated label
        // stays inside the 96dp column rather than widening the row.
        Text(
            text = label,
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            maxLines = 2,
            style = MaterialTheme.typography.labelMedium
        )
    }
}

/**
 * Hosts the whole chat: it starts loading for the given chatId and userId, mirrors the view
 * model's flows into Compose state, and shows at most one of several modal surfaces at a time,
 * each driven by a nullable message or a boolean flag. Those surfaces are the options, report,
 * forward, delete, save and key-change dialogs and the timer sheet. Below them the Scaffold lays
 * out the top bar, the message list, an upload row and the input. Navigation leaves the screen
 * only through the callbacks passed in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
@JvmName("chatScreen")
fun ChatScreen(
    chatId: String,
    userId: String,
    onNavigateBack: () -> Unit,
    onNavigateToCall: (String, Boolean, String) -> Unit,
    onNavigateToVerify: () -> Unit,
    onNavigateToGroupInfo: () -> Unit,
    model: ChatViewModel = hiltViewModel()
) {
    // The State object is kept apart from the delegated value so it can be handed to
    // ScrollToTopEffect as a State, which can be read again later, rather than as the list current
    // at this recomposition.
    val messagesState = model.messages.collectAsState()
    val messages by messagesState
    val otherUser by model.otherUser.collectAsState()
    val managedGroup by model.chat.collectAsState()
    val isTyping by model.isTyping.collectAsState()
    val currentUserId by model.currentUserId.collectAsState()
    val isLoading by model.isLoading.collectAsState()
    val isRecording by model.isRecording.collectAsState()
    val playbackState by model.playerState.collectAsState()
    val downloadingIds by model.downloadingMessages.collectAsState()
    val replyingTo by model.replyingTo.collectAsState()
    val editingMessage by model.editingMessage.collectAsState()
    val isUploading by model.isUploading.collectAsState()
    val uploadFileName by model.uploadFileName.collectAsState()
    val downloadedFiles by model.downloadedFiles.collectAsState()
    val torConnecting by model.torConnecting.collectAsState()
    val disappearingSeconds by model.disappearingSeconds.collectAsState()

    val peerKeyChangedWarning by model.peerKeyChangedWarning.collectAsState()

    val errorMessage by model.errorMessage.collectAsState()

    // Remembered so the same host survives recompositions; a new instance would drop a snackbar
    // that is on screen.
    val snackbarHostState = remember { SnackbarHostState() }

    // Show error messages in snackbar
    LaunchedEffect(errorMessage) {
        // showSnackbar suspends until the snackbar is dismissed or times out, so clearError runs
        // only after that. If errorMessage changes first, LaunchedEffect cancels this coroutine
        // and starts a new one for the new key, and the cancelled run never reaches clearError.
        errorMessage?.let { message ->
            snackbarHostState.showSnackbar(message)
            model.clearError()
        }
    }

    // The draft lives here rather than in the view model, so the send, edit pre-fill and cancel
    // paths below all write it directly.
    var messageText by remember { mutableStateOf("") }
    var showMenu by remember { mutableStateOf(false) }
    var showAttachSheet by remember { mutableStateOf(false) }

    // Each nullable message doubles as an open flag: non-null shows the matching dialog for that
    // message, and setting it back to null closes it.
    var longPressedMessage by remember { mutableStateOf<DecryptedMessage?>(null) }
    var mediaActionMessage by remember { mutableStateOf<DecryptedMessage?>(null) }
    // The report dialog: the message reported (null: closed), the reason typed and whether a report is running.
    val reportTarget = remember { mutableStateOf<DecryptedMessage?>(null) }
    val reportReason = remember { mutableStateOf("") }
    val reporting = remember { mutableStateOf(false) }
    var forwardingMessage by remember { mutableStateOf<DecryptedMessage?>(null) }
    var showTimerSheet by remember { mutableStateOf(false) }
    // A snapshot state list, so adding or removing an id recomposes every reader. isSelectionMode
    // below is therefore recomputed on each recomposition rather than stored.
    val selectedIds = remember { mutableStateListOf<String>() }
    // Selection mode exists only while at least one id is selected; clearing the list, from the
    // back handler, the close action or a delete, ends it.
    val isSelectionMode = selectedIds.isNotEmpty()
    var showDeleteDialog by remember { mutableStateOf(false) }

    // Leave selection mode on back press
    BackHandler(enabled = isSelectionMode) { selectedIds.clear() }

    val listState = rememberLazyListState()
    val context = LocalContext.current
    // False while the chat has not loaded, because a null managedGroup gives a null type, which
    // never equals GROUP.
    val isGroup = managedGroup?.type == ChatType.GROUP
    val isGroupAdmin by model.isGroupAdmin.collectAsState()

    // Pre-fill text field when entering edit mode
    LaunchedEffect(editingMessage) {
        // Runs each time the edit target changes. Setting a message copies its text into the
        // draft; a change back to null leaves the draft alone, and the cancel path clears it
        // separately.
        if (editingMessage != null) messageText = editingMessage!!.content
    }

    // Pickers and capture launchers
    val audioPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted: Boolean ->
        if (granted) model.startRecording(context)
    }
    // GetContent hands back null when the user backs out of the picker, so only a real choice is
    // sent.
    val pickLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) model.sendFile(context, uri)
    }

    var showCameraMenu by remember { mutableStateOf(false) }
    // The output URI is created before the camera app starts and read back in the result
    // callbacks, because TakePicture and CaptureVideo report only a success flag, not where they
    // wrote.
    val pendingCameraUri = remember { mutableStateOf<Uri?>(null) }
    val cameraVideoPicker = rememberLauncherForActivityResult(ActivityResultContracts.CaptureVideo()) { success: Boolean ->
        val uri = pendingCameraUri.value
        // The camera writes to the URI it was given, so on success that stored URI is sent; a
        // cancelled capture sends nothing.
        if (success && uri != null) model.sendFile(context, uri)
    }
    val cameraPhotoPicker = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success: Boolean ->
        val uri = pendingCameraUri.value
        if (success && uri != null) model.sendFile(context, uri)
    }
    val pendingPickKind = remember { mutableStateOf(0) } // 1=photo, 2=video

    // Finishes a capture that had to wait for the camera permission. requestCameraCapture stores
    // the wanted kind first (1 photo, 2 video), and once permission is granted this callback makes
    // the matching jpg or mp4 URI and launches the capture. On denial nothing is launched and the
    // stored kind stays as it was until the next request overwrites it.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted: Boolean ->
        if (granted) {
            when (pendingPickKind.value) {
                1 -> {
                    val uri = createCameraUri(context, "jpg")
                    pendingCameraUri.value = uri
                    cameraPhotoPicker.launch(uri)
                }
                2 -> {
                    val uri = createCameraUri(context, "mp4")
                    pendingCameraUri.value = uri
                    cameraVideoPicker.launch(uri)
                }
            }
            // Reset after a granted launch so a later grant with no request behind it starts
            // nothing, since kind 0 matches neither branch.
            pendingPickKind.value = 0
        }
    }

    // Keyed on both ids, so navigating to another chat or user on the same screen instance loads
    // again.
    LaunchedEffect(chatId, userId) {
        model.loadChat(chatId, userId)
    }

    // Keyed on the count, so the list moves to the newest message when messages are added or
    // removed, but not when one is edited in place.
    LaunchedEffect(messages.size) {
        // With reverseLayout set below, index 0 of the list is drawn at the bottom, next to the
        // input.
        ScrollToTopEffect(listState, messagesState)
    }

    // Message action alert dialog
    longPressedMessage?.let { msg ->
        val isOwnMessage = msg.senderId == currentUserId
        // Anyone may delete their own messages for everyone; in a group an admin may also do so
        // for other people's messages. In a direct chat only own messages qualify.
        val canDelete = isOwnMessage || (isGroup && isGroupAdmin)
        // The dialog body previews the message only for non-blank text messages, cut to three
        // lines; media messages get a dialog with buttons only.
        AlertDialog(
            onDismissRequest = { longPressedMessage = null },
            title = { Text(stringResource(R.string.message_options)) },
            text = if (msg.type == MessageType.TEXT && msg.content.isNotBlank()) {
                { Text(msg.content, maxLines = 3, overflow = TextOverflow.Ellipsis) }
            } else null,
            confirmButton = {
                Column {
                    TextButton(onClick = { model.onReply(msg); longPressedMessage = null }) { Text(stringResource(R.string.reply)) }
                    // Editing and copying are offered only for one's own text messages, matching
                    // canEdit in the bubble's dropdown.
                    if (isOwnMessage && msg.type == MessageType.TEXT) {
                        TextButton(onClick = { model.onEdit(msg); longPressedMessage = null }) { Text(stringResource(R.string.edit_message)) }
                        TextButton(onClick = { model.copyMessage(msg); longPressedMessage = null }) { Text(stringResource(R.string.copy)) }
                    }
                    TextButton(onClick = { forwardingMessage = msg; longPressedMessage = null }) { Text(stringResource(R.string.forward)) }
                    // In a group, pinning is offered whenever canDelete holds, that is for one's
                    // own messages and for any message when the user is an admin. It passes the
                    // negated current pin state, so the same button pins or unpins.
                    if (isGroup && canDelete) {
                        TextButton(onClick = { model.pinMessage(msg.id, !msg.isPinned); longPressedMessage = null }) {
                            Text(if (msg.isPinned) stringResource(R.string.unpin_message) else stringResource(R.string.pin_message))
                        }
                    }
                    // Reporting appears only in groups and only for other people's messages. It
                    // closes this dialog and opens the report dialog by setting reportTarget.
                    if (isGroup && !isOwnMessage) {
                        TextButton(onClick = { reportTarget.value = msg; longPressedMessage = null }) { Text(stringResource(R.string.action_report)) }
                    }
                    // Delete for me is always offered, with a one-element id list, the same call
                    // the multi-select delete makes.
                    TextButton(onClick = {
                        model.deleteSelectedForMe(listOf(msg.id))
                        longPressedMessage = null
                    }) { Text(stringResource(R.string.delete_for_me)) }
                    if (canDelete) {
                        TextButton(onClick = {
                            model.deleteSelectedForEveryone(listOf(msg.id))
                            longPressedMessage = null
                        }) { Text(stringResource(R.string.delete_for_everyone)) }
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { longPressedMessage = null }) {
                    Text(stringResource(R.string.cancel))
                }
            },
            containerColor = ThemeColors.dialogBackground()
        )
    }

    // Opens while reportTarget holds a message. The text field edits reportReason directly. The
    // confirm button is built by ScreenContentLambda from the context, the report states, the
    // message and the view model, and is invoked with the current composer and changed flags of 0.
    // Cancel and outside taps clear only reportTarget, so a typed reason stays for the next
    // report.
    reportTarget.value?.let { msg ->
        AlertDialog(
            onDismissRequest = { reportTarget.value = null },
            title = { Text(stringResource(R.string.action_report)) },
            text = { TextField(reportReason.value, { reportReason.value = it }) },
            confirmButton = { ScreenContentLambda(context, reporting, reportReason, reportTarget, msg, model).invoke(currentComposer, 0) },
            dismissButton = { TextButton(onClick = { reportTarget.value = null }) { Text(stringResource(R.string.cancel)) } },
            containerColor = ThemeColors.dialogBackground()
        )
    }

    // Forwarding goes to the user of another direct chat.
    forwardingMessage?.let { msg ->
        val chats by remember { model.chatRepository.getChats() }.collectAsState(emptyList())
        AlertDialog(
            onDismissRequest = { forwardingMessage = null },
            title = { Text(stringResource(R.string.forward)) },
            text = {
                Column {
                    // Forward targets are the other users of direct chats: groups and the current
                    // chat are dropped, and mapNotNull skips chats whose otherUser is null. The
                    // chat list is collected from a remembered flow with an initial empty list, so
                    // the dialog shows no targets until the first emission arrives.
                    chats.filter { it.type != ChatType.GROUP && it.id != chatId }.mapNotNull { it.otherUser }.forEach { user ->
                        TextButton(onClick = { model.forwardMessage(msg.id, user.id); forwardingMessage = null }) { Text(user.displayName) }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { forwardingMessage = null }) { Text(stringResource(R.string.cancel)) } },
            containerColor = ThemeColors.dialogBackground()
        )
    }

    // Delete-Bestätigung für ausgewählte Nachrichten
    if (showDeleteDialog && selectedIds.isNotEmpty()) {
        // Copied once, so both actions below and the title count work from the same ids even if
        // the selection changes meanwhile.
        val selectedList = selectedIds.toList()
        val selectedMessages = messages.filter { it.id in selectedList }
        // Only messages the user may remove for everyone go into that action. Example: three
        // selected, one of them one's own, user not an admin: delete for everyone removes that one
        // message, while delete for me removes all three.
        val deletableMessages = selectedMessages.filter {
            it.senderId == currentUserId || (isGroup && isGroupAdmin)
        }
        // The delete-for-everyone button appears only if at least one selected message qualifies;
        // delete for me always appears.
        val canDeleteForEveryone = deletableMessages.isNotEmpty()
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                Column {
                    if (canDeleteForEveryone) {
                        TextButton(onClick = {
                            model.deleteSelectedForEveryone(deletableMessages.map { it.id })
                            selectedIds.clear()
                            showDeleteDialog = false
                        }) { Text(stringResource(R.string.delete_for_everyone)) }
                    }
                    // Uses the full selection, including ids no longer found in messages, which
                    // selectedMessages would have dropped.
                    TextButton(onClick = {
                        model.deleteSelectedForMe(selectedList)
                        selectedIds.clear()
                        showDeleteDialog = false
                    }) { Text(stringResource(R.string.delete_for_me)) }
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) {
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.delete_n_messages, selectedList.size)) },
            containerColor = ThemeColors.dialogBackground()
        )
    }

    // Save dialog for media and files
    mediaActionMessage?.let { msg ->
        val savedUri = remember(msg.id) { mutableStateOf("") }
        // Keyed on the message id, so opening the dialog for another message starts with fresh
        // saving and result state instead of the previous one's.
        val isSaving = remember(msg.id) { mutableStateOf(false) }
        // Outside taps and Cancel are ignored while isSaving is true, so the dialog cannot close
        // in the middle of a save.
        AlertDialog(
            onDismissRequest = { if (!isSaving.value) mediaActionMessage = null },
            title = { Text(stringResource(R.string.save_file)) },
            text = {
                Column {
                    // Falls back to the generic file string when the message has no file name.
                    Text(msg.fileName ?: stringResource(R.string.file))
                    if (isSaving.value) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                    }
                    // The result line is shown only when savedUri is non-empty; the confirm button
                    // below is disabled under the same condition.
                    if (savedUri.value.isNotEmpty()) {
                        Text(savedUri.value, style = MaterialTheme.typography.bodySmall)
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        isSaving.value = true
                        // The save reports its result in a toast.
                        model.saveFileToDevice(context, msg)
                        isSaving.value = false
                        mediaActionMessage = null
                    },
                    enabled = !isSaving.value && savedUri.value.isEmpty()
                ) { Text(stringResource(R.string.save_file)) }
            },
            dismissButton = {
                TextButton(onClick = { if (!isSaving.value) mediaActionMessage = null }) {
                    Text(stringResource(R.string.cancel))
                }
            },
            containerColor = ThemeColors.dialogBackground()
        )
    }

    // Three exits. Verify dismisses the warning and opens verification. The dismiss button calls
    // acceptNewPeerKeyAndResend. Tapping outside only dismisses the warning without sending.
    if (peerKeyChangedWarning) {
        // Shown while the view model's peerKeyChangedWarning flag is true, so whether and when the
        // dialog closes depends on how each of these calls changes that flag.
        AlertDialog(
            onDismissRequest = { model.dismissPeerKeyWarning() },
            title = { Text(stringResource(R.string.peer_key_changed_title)) },
            text = { Text(stringResource(R.string.peer_key_changed_message)) },
            confirmButton = {
                TextButton(onClick = {
                    model.dismissPeerKeyWarning()
                    onNavigateToVerify()
                }) {
                    Text(stringResource(R.string.verify))
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    model.acceptNewPeerKeyAndResend()
                }) {
                    Text(stringResource(R.string.alright_send_anyway))
                }
            },
            containerColor = ThemeColors.dialogBackground()
        )
    }

    // Disappearing messages picker sheet
    if (showTimerSheet) {
        // Each option pairs a timer in seconds with its label: 0 turns it off, 60 is one minute,
        // 3600 is one hour, 86400 (24 × 3600) is one day and 604800 (7 × 86400) is one week.
        // setDisappearing receives the number.
        val disappearingOptions = listOf(
            0L to stringResource(R.string.disappear_off),
            60L to stringResource(R.string.disappear_1m),
            3600L to stringResource(R.string.disappear_1h),
            86400L to stringResource(R.string.disappear_1d),
            604800L to stringResource(R.string.disappear_1w)
        )
        // skipPartiallyExpanded opens the sheet straight to full height, so all five options are
        // visible without dragging.
        val timerSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { showTimerSheet = false },
            sheetState = timerSheetState,
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        ) {
            LazyColumn(modifier = Modifier.padding(16.dp)) {
                items(disappearingOptions) { option ->
                    TextButton(
                        onClick = {
                            model.setDisappearing(option.first)
                            showTimerSheet = false
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Text(option.second)
                            // A check mark marks the option whose seconds equal the current timer;
                            // a value outside these five marks none.
                            if (disappearingSeconds == option.first) {
                                Text("\u2713")
                            }
                        }
                    }
                    // Pairs compare by value, so this puts a divider between options and none
                    // after the last one.
                    if (option != disappearingOptions.last()) {
                        Divider()
                    }
                }
            }
        }
    }

    // The chat background image is painted across the whole Scaffold with Crop scaling, and
    // containerColor is transparent so the image shows behind the list. In the top bar's call
    // callbacks, the first argument is always empty, the flag picks video, and the third argument
    // is the other user's id, or empty while otherUser is null.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .paint(painterResource(R.drawable.chat_background), contentScale = ContentScale.Crop),
        topBar = {
            ChatTopBar(
                otherUser = otherUser, managedGroup = managedGroup, isGroup = isGroup,
                isSelectionMode = isSelectionMode, selectedCount = selectedIds.size,
                showMenu = showMenu, isTyping = isTyping,
                disappearingSeconds = disappearingSeconds,
                onBack = onNavigateBack, onVerify = onNavigateToVerify,
                onCall = { onNavigateToCall("", false, otherUser?.id ?: "") },
                onVideoCall = { onNavigateToCall("", true, otherUser?.id ?: "") },
                onGroupInfo = onNavigateToGroupInfo, onToggleMenu = { showMenu = !showMenu },
                onCloseSelection = { selectedIds.clear() },
                onDeleteSelected = { showDeleteDialog = true },
                onPickDisappearingTimer = { showTimerSheet = true },
                onDismissMenu = { showMenu = false }
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        containerColor = Color.Transparent,
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
            ) {
                // weight(1f) gives the list all the height left after the upload row and the
                // input, so those stay pinned at the bottom.
                Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                    // The spinner shows only on a first load with nothing to show; a reload while
                    // messages exist keeps the list on screen.
                    if (isLoading && messages.isEmpty()) {
                        CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                    } else if (messages.isEmpty()) {
                        EmptyChatHint()
                    } else {
                        // reverseLayout draws index 0 at the bottom and starts scrolled there, so
                        // the first element of messages sits just above the input.
                        LazyColumn(
                            state = listState,
                            modifier = Modifier.fillMaxSize(),
                            reverseLayout = true,
                            contentPadding = PaddingValues(8.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // Keying items by message id keeps each bubble's remembered state,
                            // such as its dropdown flag, with its message when items are inserted
                            // above or below it.
                            items(messages, key = { it.id }) { msg ->
                                val isOwn = msg.senderId == currentUserId
                                // Permissions are decided here per message: media auto-download
                                // only for others' messages, sender names only for others in
                                // groups, edit only for one's own text, and delete-for-everyone
                                // for one's own messages or as group admin. Pinning from this
                                // bubble menu is admin-only, and the seek position is truncated to
                                // whole units by toLong (for example 1234.7f becomes 1234).
                                MessageBubble(
                                    message = msg,
                                    isOwn = isOwn,
                                    isSelectionMode = isSelectionMode,
                                    isSelected = msg.id in selectedIds,
                                    onToggleSelect = {
                                        if (msg.id in selectedIds) selectedIds.remove(msg.id)
                                        else selectedIds.add(msg.id)
                                    },
                                    onReply = { model.onReply(msg) },
                                    playerState = playbackState,
                                    isDownloading = msg.id in downloadingIds,
                                    downloadedFile = downloadedFiles[msg.id],
                                    showSenderName = isGroup && !isOwn,
                                    autoDownload = !isOwn,
                                    torConnecting = torConnecting,
                                    onShowOptions = { longPressedMessage = msg },
                                    onEdit = { model.onEdit(msg) },
                                    canEdit = isOwn && msg.type == MessageType.TEXT,
                                    canDeleteForEveryone = isOwn || (isGroup && isGroupAdmin),
                                    onDeleteForMe = { model.deleteSelectedForMe(listOf(msg.id)) },
                                    onDeleteForEveryone = { model.deleteSelectedForEveryone(listOf(msg.id)) },
                                    onSelect = { selectedIds.add(msg.id) },
                                    canPin = isGroup && isGroupAdmin,
                                    onPin = { model.pinMessage(msg.id, !msg.isPinned) },
                                    onPlayAudio = { model.playAudio(context, msg) },
                                    onSeekAudio = { p -> model.seekAudio(p.toLong()) },
                                    onDownload = { model.downloadFileForDisplay(context, msg) },
                                    onOpenFile = { model.openFile(context, msg) },
                                    onSaveFile = { mediaActionMessage = msg }
                                )
                            }
                        }
                    }
                }

                // Shown while the view model reports an upload; the name falls back to an empty
                // string when uploadFileName is null.
                if (isUploading) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(uploadFileName ?: "", maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
                    }
                }

                // Typing status is sent as true whenever the field is non-empty, whitespace
                // included, and as false once it is emptied.
                MessageInput(
                    value = messageText,
                    onValueChange = { messageText = it; model.sendTypingStatus(it.length > 0) },
                    onSend = {
                        val text = messageText.trim()
                        if (editingMessage != null) {
                            // The draft is trimmed before sending, and blank input leaves the
                            // field as typed. Both the edit and the new-message paths call
                            // sendMessage, so any difference between editing and sending comes
                            // from the view model's own state.
                            if (text.isNotEmpty()) {
                                model.sendMessage(text)
                                messageText = ""
                            }
                        } else {
                            if (text.isNotEmpty()) {
                                model.sendMessage(text)
                                messageText = ""
                            }
                        }
                    },
                    onAttach = { showAttachSheet = true },
                    onTakePhoto = {
                        requestCameraCapture(context, cameraVideoPicker, cameraPhotoPicker, cameraPermissionLauncher, pendingPickKind, pendingCameraUri, false)
                    },
                    onRecordVideo = {
                        requestCameraCapture(context, cameraVideoPicker, cameraPhotoPicker, cameraPermissionLauncher, pendingPickKind, pendingCameraUri, true)
                    },
                    onStartRecording = {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                            // Recording starts at once when the microphone permission is already
                            // held; otherwise the permission launcher starts it from its callback
                            // after a grant.
                            model.startRecording(context)
                        } else {
                            // A denial ends here without recording, since the launcher callback
                            // checks the granted flag.
                            audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                        }
                    },
                    onStopRecording = { model.stopRecording() },
                    onEmojiClick = {},
                    isRecording = isRecording,
                    replyingTo = replyingTo,
                    editingMessage = editingMessage,
                    onCancelAction = {
                        if (editingMessage != null) messageText = ""
                        model.onCancelAction()
                    }
                )
            }

            if (showAttachSheet) {
                // Each option closes the sheet before starting its picker or capture, so the sheet
                // is gone when the result comes back.
                ModalBottomSheet(
                    onDismissRequest = { showAttachSheet = false },
                    containerColor = MaterialTheme.colorScheme.surfaceVariant
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp),
                        horizontalArrangement = Arrangement.SpaceEvenly
                    ) {
                        // Gallery and File both use the same GetContent launcher, so both results
                        // reach model.sendFile through the same callback.
                        ChatAttachOption(Icons.Default.Image, stringResource(R.string.gallery), AppColors.primaryText) {
                            showAttachSheet = false
                            // The image MIME filter limits the system picker to images; the File
                            // option passes the any-type filter instead.
                            pickLauncher.launch("image/*")
                        }
                        ChatAttachOption(Icons.Default.CameraAlt, stringResource(R.string.image_camera), AppColors.accentColor()) {
                            showAttachSheet = false
                            requestCameraCapture(context, cameraVideoPicker, cameraPhotoPicker, cameraPermissionLauncher, pendingPickKind, pendingCameraUri, false)
                        }
                        ChatAttachOption(Icons.Default.Videocam, stringResource(R.string.record_video), AppColors.accentColor()) {
                            showAttachSheet = false
                            requestCameraCapture(context, cameraVideoPicker, cameraPhotoPicker, cameraPermissionLauncher, pendingPickKind, pendingCameraUri, true)
                        }
                        ChatAttachOption(Icons.Default.AttachFile, stringResource(R.string.file), AppColors.primaryText) {
                            showAttachSheet = false
                            pickLauncher.launch("*/*")
                        }
                    }
                }
            }
        }
    )
}

/**
 * Starts a photo or video capture, asking for the camera permission first if needed. The kind is
 * recorded before the check because, when permission is missing, the permission callback in
 * ChatScreen reads it to know which capture to start. The pendingCameraUri it sets is where the
 * capture callbacks look for the file to send.
 */
fun requestCameraCapture(
    context: Context,
    cameraVideoPicker: ManagedActivityResultLauncher<Uri, Boolean>,
    cameraPhotoPicker: ManagedActivityResultLauncher<Uri, Boolean>,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    pendingPickKind: MutableState<Int>,
    pendingCameraUri: MutableState<Uri?>,
    isVideo: Boolean
) {
    // 2 stands for video and 1 for photo, the same codes the permission callback matches.
    pendingPickKind.value = if (isVideo) 2 else 1
    // With the permission already granted, the URI is created and the capture launched right away,
    // without going through the permission callback.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        if (isVideo) {
            pendingCameraUri.value = createCameraUri(context, "mp4")
            cameraVideoPicker.launch(pendingCameraUri.value!!)
        } else {
            pendingCameraUri.value = createCameraUri(context, "jpg")
            cameraPhotoPicker.launch(pendingCameraUri.value!!)
        }
        // Cleared after a direct launch so a later, unrelated permission grant does not start a
        // capture.
        pendingPickKind.value = 0
    } else {
        // The capture itself then starts from the permission callback, using the kind stored
        // above.
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
}

/**
 * Makes a content URI for a new file that the camera app can write. The file lives in a shared
 * folder under the app's cache directory. FileProvider only hands out URIs for paths its provider
 * configuration covers, under an authority that must equal the package name plus ".fileprovider".
 */
private fun createCameraUri(context: Context, extension: String): Uri {
    val dir = File(context.cacheDir, "shared")
    // Created on demand because the cache directory can be cleared; mkdirs does nothing when the
    // folder already exists.
    dir.mkdirs()
    // The name is the current time in milliseconds plus the extension, for example cam_1234.jpg.
    // The file is not created here; the camera writes it through the URI.
    val file = File(dir, "cam_" + System.currentTimeMillis() + "." + extension)
    return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
}

/**
 * Fills the list area when the chat has no messages: a lock icon above the empty-chat hint and the
 * encryption title, centered with 32dp padding.
 */
@Composable
@JvmName("emptyChatHint")
fun EmptyChatHint() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Icon(
            Icons.Default.Lock,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = AppColors.primaryText
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.no_messages_hint),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.encryption),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurface
        )
    }
}

/**
 * Lays out one message row: it aligns the bubble to the end for one's own messages and to the
 * start for others, draws the selection highlight, and shows the sender name in groups and a pin
 * mark under pinned messages. It owns the bubble's dropdown menu. A long press opens that menu
 * outside selection mode, and inside selection mode taps and long presses only toggle selection.
 * The card body comes from MessageBubbleContent, which shares the same menu flag.
 */
@Composable
@JvmName("messageBubble")
fun MessageBubble(
    message: DecryptedMessage,
    isOwn: Boolean,
    isSelectionMode: Boolean,
    isSelected: Boolean,
    onToggleSelect: () -> Unit,
    onReply: () -> Unit,
    playerState: PlaybackState,
    isDownloading: Boolean,
    downloadedFile: File?,
    showSenderName: Boolean,
    autoDownload: Boolean,
    torConnecting: Boolean,
    onShowOptions: () -> Unit,
    onEdit: () -> Unit,
    canEdit: Boolean,
    canDeleteForEveryone: Boolean,
    onDeleteForMe: () -> Unit,
    onDeleteForEveryone: () -> Unit,
    onSelect: () -> Unit,
    canPin: Boolean,
    onPin: () -> Unit,
    onPlayAudio: () -> Unit,
    onSeekAudio: (Float) -> Unit,
    onDownload: () -> Unit,
    onOpenFile: () -> Unit,
    onSaveFile: () -> Unit,
    modifier: Modifier = Modifier
) {
    val config = LocalConfiguration.current
    val screenWidth = config.screenWidthDp.dp
    // Bubbles are capped at three quarters of the screen width; on a 400dp-wide screen that is
    // 300dp.
    val maxBubbleWidth = screenWidth * 0.75f
    val view = LocalView.current

    // The MutableState object itself is kept so MessageBubbleContent can open this same dropdown
    // from long presses on images, videos and files, which handle their own gestures.
    val menuExpandedState = remember { mutableStateOf(false) }
    var menuExpanded by menuExpandedState

    // Long press toggles selection in selection mode, otherwise opens the context menu
    val onBubbleLongClick: () -> Unit = {
        if (isSelectionMode) {
            onToggleSelect()
        } else {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            menuExpanded = true
        }
    }

    // The highlight is drawn only for selected rows. In selection mode the whole row width, not
    // just the bubble, becomes a tap and long-press target that toggles the message.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(if (isSelected) Modifier.clip(RoundedCornerShape(16.dp)).background(AppColors.primaryText.copy(alpha = 0.14f)) else Modifier)
            .then(if (isSelectionMode) Modifier.combinedClickable(onLongClick = { onToggleSelect() }, onClick = { onToggleSelect() }) else Modifier),
        horizontalArrangement = if (isOwn) Arrangement.End else Arrangement.Start
    ) {
        Column(horizontalAlignment = if (isOwn) Alignment.End else Alignment.Start) {
            if (showSenderName) {
                // Uses the display name unless it is null or blank, else the first eight
                // characters of the sender id; take returns shorter ids whole.
                val senderLabel = message.senderDisplayName?.takeIf { it.isNotBlank() } ?: message.senderId.take(8)
                Text(
                    text = senderLabel,
                    modifier = Modifier.padding(start = 8.dp, bottom = 2.dp),
                    color = AppColors.primaryText,
                    style = MaterialTheme.typography.labelSmall
                )
            }

            // Outside selection mode a plain tap on the card does nothing, and only a long press
            // reacts. The 4dp corner sits at the bottom on the sender's side. Voice messages get
            // no elevation or border, since their content draws its own look.
            Card(
                modifier = Modifier
                    .widthIn(max = maxBubbleWidth)
                    .combinedClickable(
                        onLongClick = onBubbleLongClick,
                        onClick = { if (isSelectionMode) onToggleSelect() }
                    ),
                shape = RoundedCornerShape(
                    topStart = 16.dp,
                    topEnd = 16.dp,
                    bottomStart = if (isOwn) 16.dp else 4.dp,
                    bottomEnd = if (isOwn) 4.dp else 16.dp
                ),
                colors = CardDefaults.cardColors(
                    containerColor = Color.Transparent,
                    contentColor = if (isOwn) Color.White else MaterialTheme.colorScheme.onSurface
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = if (message.type == MessageType.AUDIO) 0.dp else 6.dp),
                border = if (message.type == MessageType.AUDIO) null else BorderStroke(1.dp, ThemeColors.bubbleBorder())
            ) {
                // The same arguments are passed to the Java-callable messageBubbleContent wrapper,
                // so the two calls must stay in step when parameters change.
                MessageBubbleContent(
                    message, isOwn, playerState, isDownloading, onPlayAudio, onSeekAudio, autoDownload, downloadedFile,
                    onDownload, torConnecting, isSelectionMode, onToggleSelect, view, onOpenFile, onSaveFile, menuExpandedState
                )
            }

            // Context menu of the bubble
            DropdownMenu(
                expanded = menuExpanded,
                onDismissRequest = { menuExpanded = false },
                shape = RoundedCornerShape(18.dp),
                containerColor = ThemeColors.dialogBackground(),
                border = BorderStroke(1.dp, ThemeColors.menuBorderColor())
            ) {
                // Each entry closes the menu before running its action, so an action that opens a
                // dialog leaves no menu behind it.
                DropdownMenuItem(text = { Text(stringResource(R.string.select)) }, onClick = {
                    menuExpanded = false
                    onSelect()
                })
                DropdownMenuItem(text = { Text(stringResource(R.string.message_options)) }, onClick = {
                    menuExpanded = false
                    onShowOptions()
                })
                DropdownMenuItem(text = { Text(stringResource(R.string.reply)) }, onClick = {
                    menuExpanded = false
                    onReply()
                })
                if (canEdit) {
                    DropdownMenuItem(text = { Text(stringResource(R.string.edit_message)) }, onClick = {
                        menuExpanded = false
                        onEdit()
                    })
                }
                DropdownMenuItem(text = { Text(stringResource(R.string.delete_for_me)) }, onClick = {
                    menuExpanded = false
                    onDeleteForMe()
                })
                if (canDeleteForEveryone) {
                    DropdownMenuItem(text = { Text(stringResource(R.string.delete_for_everyone)) }, onClick = {
                        menuExpanded = false
                        onDeleteForEveryone()
                    })
                }
                if (canPin) {
                    DropdownMenuItem(text = { Text(if (message.isPinned) stringResource(R.string.unpin_message) else stringResource(R.string.pin_message)) }, onClick = {
                        menuExpanded = false
                        onPin()
                    })
                }
            }

            // The pin mark sits under the bubble, inside the column, so it follows the bubble's
            // start or end alignment.
            if (message.isPinned) {
                Icon(Icons.Default.PushPin, contentDescription = null, modifier = Modifier.size(12.dp).padding(top = 2.dp), tint = AppColors.primaryText)
            }
        }
    }
}

/**
 * The inside of a message bubble's card: reply quote, the content by message type (image, video,
 * voice, file or linked text) and the edited / time / status line. A long press selects in
 * selection mode, otherwise it opens the bubble's menu ([menuExpanded]).
 */
@Composable
private fun MessageBubbleContent(
    message: DecryptedMessage,
    isOwn: Boolean,
    playerState: PlaybackState,
    isDownloading: Boolean,
    onPlayAudio: () -> Unit,
    onSeekAudio: (Float) -> Unit,
    autoDownload: Boolean,
    downloadedFile: File?,
    onDownload: () -> Unit,
    torConnecting: Boolean,
    isSelectionMode: Boolean,
    onToggleSelect: () -> Unit,
    view: View,
    onOpenFile: () -> Unit,
    onSaveFile: () -> Unit,
    menuExpanded: MutableState<Boolean>
) {
    // Repeats the bubble's long-press rule for media and file areas, which take their own
    // gestures; it writes the shared menuExpanded state so the same dropdown in MessageBubble
    // opens.
    val onBubbleLongClick: () -> Unit = {
        if (isSelectionMode) {
            onToggleSelect()
        } else {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            menuExpanded.value = true
        }
    }
    // Voice messages get no background, incoming messages the theme's bubble color, and one's own
    // messages a fixed blue horizontal gradient.
    val contentModifier = if (message.type == MessageType.AUDIO) Modifier
    else if (!isOwn) Modifier.background(ThemeColors.bubbleColor())
    else Modifier.background(Brush.horizontalGradient(listOf(Color(0xFF6E8AE8), Color(0xFF66A8EA))))

    Box(modifier = contentModifier) {
        // Images and videos fill the card edge to edge, voice messages get a thin 4dp inset, and
        // text and files get 12dp.
        val padding = when (message.type) {
            MessageType.IMAGE, MessageType.VIDEO -> 0.dp
            MessageType.AUDIO -> 4.dp
            else -> 12.dp
        }
        Column(modifier = Modifier.padding(padding)) {
            // A quote box is drawn whenever the message replies to another. A missing sender name
            // shows the "you" string, and missing quoted content shows "Message".
            if (message.replyToMessageId != null) {
                Box(
                    modifier = Modifier
                        .padding(bottom = 8.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.White.copy(alpha = 0.1f))
                        .padding(8.dp)
                ) {
                    Column {
                        val replyName = message.replyToSenderName ?: stringResource(R.string.you)
                        Text(replyName, color = if (isOwn) Color.White else AppColors.accentColor(), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                        Text(message.replyToContent ?: "Message", color = Color.White.copy(alpha = 0.8f), overflow = TextOverflow.Ellipsis, maxLines = 2, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            // Every message type without its own branch here, text included, falls through to the
            // linkified text at the end.
            when (message.type) {
                MessageType.IMAGE -> {
                    // Requests the image once for each message id and autoDownload value, and only
                    // when no local file exists at that moment. An item scrolled out of the list
                    // and back in re-enters composition, so the request runs again if the file
                    // still has not arrived.
                    LaunchedEffect(message.id, autoDownload) {
                        if (autoDownload && downloadedFile == null) onDownload()
                    }
                    when {
                        // Branch order decides what shows: the connecting placeholder while no
                        // file exists and torConnecting is true, then a download spinner, then the
                        // image if the file is on disk, else a grey image placeholder.
                        downloadedFile == null && torConnecting -> {
                            TorConnectingMedia(Modifier)
                        }
                        isDownloading -> {
                            Box(modifier = Modifier.fillMaxWidth().height(200.dp).background(Color.Gray.copy(alpha = 0.3f)), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(modifier = Modifier.size(32.dp), color = Color.White)
                            }
                        }
                        // A file object alone is not enough: if it no longer exists on disk the
                        // grey placeholder is shown instead.
                        downloadedFile != null && downloadedFile.exists() -> {
                            Box(modifier = Modifier.fillMaxWidth()) {
                                FileImage(
                                    downloadedFile,
                                    null,
                                    Modifier
                                        .fillMaxWidth()
                                        .height(200.dp)
                                        .combinedClickable(
                                            onLongClick = onBubbleLongClick,
                                            onClick = { if (isSelectionMode) onToggleSelect() else onOpenFile() }
                                        ),
                                    ContentScale.Crop
                                )
                                // The download button opens the screen's save dialog through
                                // onSaveFile; tapping the image itself opens the file, or toggles
                                // selection in selection mode.
                                IconButton(
                                    onClick = onSaveFile,
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .padding(6.dp)
                                        .background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(50))
                                        .size(36.dp)
                                ) {
                                    Icon(Icons.Default.Download, contentDescription = null, tint = Color.White)
                                }
                            }
                        }
                        else -> {
                            // Also covers a file that was downloaded but later removed, as well as
                            // one's own images that were never fetched.
                            Box(modifier = Modifier.fillMaxWidth().height(200.dp).background(Color.Gray.copy(alpha = 0.3f)), contentAlignment = Alignment.Center) {
                                Icon(Icons.Default.Image, contentDescription = null, modifier = Modifier.size(48.dp), tint = Color.White)
                            }
                        }
                    }
                }
                MessageType.VIDEO -> {
                    // Same download rule as images: one request per message id and autoDownload
                    // value, only when no file exists yet.
                    LaunchedEffect(message.id, autoDownload) {
                        if (autoDownload && downloadedFile == null) onDownload()
                    }
                    // The connecting placeholder replaces the player box only while no file has
                    // arrived; once a file exists the player box shows even while connecting.
                    if (downloadedFile == null && torConnecting) {
                        TorConnectingMedia(Modifier)
                    } else {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(200.dp)
                                .background(Color.Black)
                                .combinedClickable(
                                    onLongClick = onBubbleLongClick,
                                    onClick = {
                                        if (isSelectionMode) onToggleSelect()
                                        else if (downloadedFile != null) onOpenFile()
                                    }
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            // While downloading, the spinner replaces both the play icon and the
                            // label.
                            if (isDownloading) {
                                CircularProgressIndicator(modifier = Modifier.size(32.dp), color = Color.White)
                            } else {
                                Icon(Icons.Default.PlayArrow, contentDescription = null, modifier = Modifier.size(48.dp), tint = Color.White)
                                // The label shows the save-file string once a file exists and an
                                // ellipsis before that.
                                Text(
                                    if (downloadedFile != null) stringResource(R.string.save_file) else "\u2026",
                                    modifier = Modifier.align(Alignment.BottomCenter).padding(8.dp),
                                    color = Color.White.copy(alpha = 0.7f)
                                )
                            }
                            // The save button appears only with a local file, since saving copies
                            // that file.
                            if (downloadedFile != null) {
                                IconButton(
                                    onClick = onSaveFile,
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .padding(6.dp)
                                        .background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(50))
                                        .size(36.dp)
                                ) {
                                    Icon(Icons.Default.Download, contentDescription = null, tint = Color.White)
                                }
                            }
                        }
                    }
                }
                // Voice messages take their whole body, including playback state and seeking, from
                // AudioMessageContent; no download is started from this screen.
                MessageType.AUDIO -> {
                    AudioMessageContent(message, isOwn, playerState, isDownloading, onPlayAudio, onSeekAudio)
                }
                MessageType.FILE -> {
                    // Files follow the same one-shot auto-download rule as images and videos.
                    LaunchedEffect(message.id, autoDownload) {
                        if (autoDownload && downloadedFile == null) onDownload()
                    }
                    // A tap opens the file when it is present and otherwise starts a download, so
                    // files can be fetched by hand even when autoDownload is false. In selection
                    // mode a tap only toggles selection.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color.White.copy(alpha = 0.1f), RoundedCornerShape(8.dp))
                            .combinedClickable(
                                onLongClick = onBubbleLongClick,
                                onClick = {
                                    if (isSelectionMode) onToggleSelect()
                                    else if (downloadedFile != null) onOpenFile()
                                    else onDownload()
                                }
                            )
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Default.AttachFile, contentDescription = null, modifier = Modifier.size(32.dp), tint = Color.White)
                        Spacer(modifier = Modifier.width(12.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(message.fileName ?: stringResource(R.string.file), color = Color.White, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.bodyMedium)
                            // The size line appears only when the message carries a size;
                            // formatFileSize turns it into whole B, KB, MB or GB.
                            message.fileSize?.let { Text(formatFileSize(it.toLong()), color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall) }
                        }
                        // The trailing area shows a spinner while downloading, then open and save
                        // icons once the file exists, else a download icon.
                        if (isDownloading) {
                            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White, strokeWidth = 2.dp)
                        } else if (downloadedFile != null) {
                            Icon(Icons.Default.OpenInNew, contentDescription = stringResource(R.string.open), modifier = Modifier.size(24.dp), tint = Color.White.copy(alpha = 0.7f))
                            Spacer(modifier = Modifier.width(8.dp))
                            IconButton(onClick = onSaveFile, modifier = Modifier.size(28.dp)) {
                                Icon(Icons.Default.Download, contentDescription = null, tint = Color.White)
                            }
                        } else {
                            Icon(Icons.Default.Download, contentDescription = stringResource(R.string.save_to_files), modifier = Modifier.size(24.dp), tint = Color.White.copy(alpha = 0.7f))
                        }
                    }
                }
                else -> {
                    // URLs in the text become tappable links, and everything else stays as plain
                    // text.
                    val annotated = linkifyText(message.content)
                    Text(text = annotated, color = if (isOwn) Color.White else MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge)
                }
            }
            // The meta line sits at the bottom end of every bubble type, after the content.
            Row(
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(top = 4.dp, end = 10.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                val metaColor = if (isOwn) Color.White else MaterialTheme.colorScheme.onSurface
                // The edited marker is followed by a space and is dimmer (0.5 alpha) than the time
                // (0.7).
                if (message.isEdited) Text("${stringResource(R.string.edited)} ", color = metaColor.copy(alpha = 0.5f), style = MaterialTheme.typography.labelSmall)
                // The message timestamp is converted to epoch milliseconds and shown in the
                // device's current time zone as a 24-hour clock time, so a message at 2:05 pm
                // reads 14:05.
                val timeStr = Instant.ofEpochMilli(message.timestamp.toEpochMilliseconds())
                    .atZone(ZoneId.systemDefault())
                    .format(DateTimeFormatter.ofPattern("HH:mm"))
                Text(timeStr, color = metaColor.copy(alpha = 0.7f), style = MaterialTheme.typography.labelSmall)
                if (isOwn) {
                    Spacer(modifier = Modifier.width(4.dp))
                    // Status marks show only on one's own messages: PENDING shows three dots, SENT
                    // and DELIVERED one check, READ two checks in the accent color, and FAILED an
                    // exclamation mark. As a when expression over the enum without an else, it
                    // must name every MessageStatus value.
                    Text(when (message.status) { MessageStatus.PENDING -> "..."; MessageStatus.SENT, MessageStatus.DELIVERED -> "\u2713"; MessageStatus.READ -> "\u2713\u2713"; MessageStatus.FAILED -> "!" }, color = if (message.status == MessageStatus.READ) AppColors.accentColor() else Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

/** [MessageBubbleContent] as the card's content lambda that Java code invokes with its composer. */
@JvmName("messageBubbleContent")
fun messageBubbleContent(
    message: DecryptedMessage,
    isOwn: Boolean,
    playerState: PlaybackState,
    isDownloading: Boolean,
    onPlayAudio: () -> Unit,
    onSeekAudio: (Float) -> Unit,
    autoDownload: Boolean,
    downloadedFile: File?,
    onDownload: () -> Unit,
    torConnecting: Boolean,
    isSelectionMode: Boolean,
    onToggleSelect: () -> Unit,
    view: View,
    onOpenFile: () -> Unit,
    onSaveFile: () -> Unit,
    menuExpanded: MutableState<Boolean>,
    columnScope: ColumnScope,
    composer: Composer,
    changed: Int
) = composeIn(composer, changed) {
    // Hands the composer and changed flags to composeIn along with a block that calls
    // MessageBubbleContent with the same sixteen values, in the order MessageBubble uses.
    MessageBubbleContent(
        message, isOwn, playerState, isDownloading, onPlayAudio, onSeekAudio, autoDownload, downloadedFile,
        onDownload, torConnecting, isSelectionMode, onToggleSelect, view, onOpenFile, onSaveFile, menuExpanded
    )
}

/**
 * Draws the input bar: an optional strip quoting the message being edited or replied to, with a
 * close button, then emoji, the text field and either send or the attach, camera, video and
 * hold-to-record buttons. All state comes in as parameters and every action goes out through the
 * callbacks.
 */
@Composable
@JvmName("messageInput")
fun MessageInput(
    value: String,
    onValueChange: (String) -> Unit,
    onSend: () -> Unit,
    onAttach: () -> Unit,
    onTakePhoto: () -> Unit,
    onRecordVideo: () -> Unit,
    onStartRecording: () -> Unit,
    onStopRecording: () -> Unit,
    onEmojiClick: () -> Unit,
    isRecording: Boolean,
    replyingTo: DecryptedMessage?,
    editingMessage: DecryptedMessage?,
    onCancelAction: () -> Unit
) {
    // Blank means empty or whitespace only. Such drafts show the media buttons instead of send,
    // which matches ChatScreen dropping blank drafts on send.
    val hasText = value.isNotBlank()
    // Animate send button scale: scale down when empty, full when not empty
    val sendScale by animateFloatAsState(targetValue = if (hasText) 1f else 0.85f, label = "")
    Surface(color = ThemeColors.inputBackground(), contentColor = MaterialTheme.colorScheme.onSurface) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // When both are set, the edit target wins over the reply target in the strip.
            val actionMessage = editingMessage ?: replyingTo
            if (actionMessage != null) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 12.dp, end = 4.dp, top = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = actionMessage.content,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall
                    )
                    IconButton(onClick = onCancelAction) {
                        Icon(Icons.Default.Close, contentDescription = null)
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onEmojiClick) {
                    Icon(Icons.Default.EmojiEmotions, contentDescription = null)
                }
                // The field grows up to five lines and then scrolls inside.
                TextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier.weight(1f),
                    maxLines = 5
                )
                // Send appears only with text and the microphone only without, so send grows from
                // 0.85 to full size as it appears and the microphone is drawn at 0.85.
                if (hasText) {
                    IconButton(onClick = onSend, modifier = Modifier.scale(sendScale)) {
                        Icon(Icons.Default.Send, contentDescription = null)
                    }
                } else {
                    IconButton(onClick = onAttach) {
                        Icon(Icons.Default.AttachFile, contentDescription = null)
                    }
                    IconButton(onClick = onTakePhoto) {
                        Icon(Icons.Default.CameraAlt, contentDescription = null)
                    }
                    IconButton(onClick = onRecordVideo) {
                        Icon(Icons.Default.Videocam, contentDescription = null)
                    }
                    // Hold to record a voice message
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .scale(sendScale)
                            .pointerInput(onStartRecording, onStopRecording) {
                                // A press starts recording, tryAwaitRelease suspends until the
                                // finger lifts or the gesture is cancelled, and recording stops in
                                // both cases. The pointerInput keys restart this detector when the
                                // callbacks change, so it never calls stale lambdas.
                                detectTapGestures(onPress = {
                                    onStartRecording()
                                    tryAwaitRelease()
                                    onStopRecording()
                                })
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // The microphone turns red while the view model reports recording;
                        // otherwise it uses the surface's content color.
                        Icon(
                            Icons.Default.Mic,
                            contentDescription = null,
                            tint = if (isRecording) Color.Red else LocalContentColor.current
                        )
                    }
                }
            }
        }
    }
}

/**
 * Placeholder shown in a media bubble while the torConnecting flag is set and no file has arrived:
 * a spinner ringing a lock icon above the connecting string. It is 200dp high, the same as the
 * image and video areas, so the bubble keeps its size when the real content replaces it.
 */
@Composable
@JvmName("torConnectingMedia")
fun TorConnectingMedia(modifier: Modifier) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(200.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(Color(0xFF15131F).copy(alpha = 0.65f)),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                modifier = Modifier.size(52.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.fillMaxSize(),
                    color = ThemeColors.spinnerColor,
                    strokeWidth = 2.5.dp
                )
                Icon(
                    imageVector = Icons.Default.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = ThemeColors.lockIconColor
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = stringResource(R.string.tor_connecting),
                style = MaterialTheme.typography.labelMedium,
                color = Color.White.copy(alpha = 0.85f)
            )
        }
    }
}

/**
 * Scales a byte count to the largest unit below 1024 of the next one, using integer division so
 * the value is truncated, not rounded. For example, 1023 gives "1023 B", 1536 gives "1 KB" and
 * 3,221,225,472 gives "3 GB".
 */
private fun formatFileSize(bytes: Long): String {
    return when {
        bytes < 1024 -> "$bytes B"
        bytes < 1024 * 1024 -> "${bytes / 1024} KB"
        // 1024 × 1024 × 1024 is 2^30, which still fits in an Int, so the limits are computed
        // without overflow and then compared with the Long.
        bytes < 1024 * 1024 * 1024 -> "${bytes / (1024 * 1024)} MB"
        else -> "${bytes / (1024 * 1024 * 1024)} GB"
    }
}

/**
 * Builds styled text in which each web URL found by Android's WEB_URL pattern becomes a link
 * annotation, and the text between matches is copied unchanged.
 */
private fun linkifyText(text: String): AnnotatedString {
    val urlPattern = Patterns.WEB_URL
    return buildAnnotatedString {
        val matcher = urlPattern.matcher(text)
        var lastEnd = 0
        // Matches are taken left to right and lastEnd tracks where the copied text stops, so each
        // stretch of text is appended exactly once.
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            // Text between the previous match and this one is appended as plain text; adjacent
            // matches add nothing here.
            if (start > lastEnd) {
                append(text.substring(lastEnd, start))
            }
            val url = text.substring(start, end)
            val fullUrl = if (!url.startsWith("http://", true) && !url.startsWith("https://", true)) "https://$url" else url
            // The link target and style are pushed around only the URL's characters, and pop
            // closes them, so the text after it is unstyled.
            pushLink(LinkAnnotation.Url(fullUrl, TextLinkStyles(SpanStyle(color = Color(0xFF8AB4F8), textDecoration = TextDecoration.Underline))))
            append(url)
            pop()
            lastEnd = end
        }
        // Whatever follows the last match, or the whole text when nothing matched, is appended as
        // plain text.
        if (lastEnd < text.length) {
            append(text.substring(lastEnd))
        }
    }
}

/** Sets a remembered flag; the compiled screen's state setter that Java actions call. */
fun setStateValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
