/*
 * Renders one row of the chat message list. ChatMessageItem takes the message at the given index
 * and derives its flags from shared Compose state: the current user, the selected ids, the
 * downloaded files, the processing ids and playback. It wraps view-model actions into callbacks
 * and hands everything to the private MessageBubble adapter, which renames them for the chat
 * screen's bubble. The callbacks change shared state: processingIds gains or loses the message id,
 * and the expanded and translated sets are swapped for new sets that add or drop it.
 */
package app.ui.chat

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList

import playback.PlaybackState

import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.model.MessageStatus
import com.tortara.app.domain.model.MessageType
import com.tortara.app.ui.viewmodel.ChatViewModel

import java.io.File

/**
 * The LazyItemScope receiver limits calls to a lazy list item block; the body uses none of the
 * scope's members.
 */
@Composable
fun LazyItemScope.ChatMessageItem(
    index: Int,
    messages: List<DecryptedMessage>,
    processingIds: SnapshotStateList<String>,
    selectionMode: Boolean,
    viewModel: ChatViewModel,
    showAvatar: Boolean,
    context: Context,
    currentUserIdState: State<String?>,
    selectedIdsState: State<Set<String>>,
    downloadedFilesState: State<Map<String, File>>,
    playbackState: State<PlaybackState>,
    autoPlayState: State<Boolean>,
    canReplyState: State<Boolean>,
    expandedTextState: MutableState<Set<String>>,
    translatedTextState: MutableState<Set<String>>
) {
         // index must lie within messages, or List.get throws IndexOutOfBoundsException.
         val message = messages[index]
         // Reading currentUserIdState.value during composition makes this item recompose whenever
         // the current user id changes.
         val isOwn = message.senderId == currentUserIdState.value
         val isSelected = message.id in selectedIdsState.value
         // This is null when no file is stored for the message id, and the null is passed on as
         // downloadedFile.
         val downloadedFile = downloadedFilesState.value[message.id]
         // processingIds is a snapshot list, so this check recomposes the item when the press
         // handlers add or remove the id.
         val isDownloading = message.id in processingIds
         val currentPlaybackState = playbackState.value
         
         // Example of the derived flags: outside selection mode canReply is always true. In
         // selection mode an own message can still be replied to, while another's follows
         // canReplyState. allowSelection holds only for others' messages in selection mode, and
         // canSelect also requires TEXT. onCopy exists only for own text messages, and onRetry
         // only for own FAILED ones, which it resends as new content.
         MessageBubble(
              message = message,
              isOwn = isOwn,
              showAvatar = showAvatar,
              isProcessing = isDownloading,
              onToggleProcessing = { processingIds.add(message.id) },
              onReleaseProcessing = { processingIds.remove(message.id) },
              playbackState = currentPlaybackState,
              isSelected = isSelected,
              downloadedFile = downloadedFile,
              allowSelection = selectionMode && !isOwn,
              autoDownloadMedia = viewModel.autoDownloadMedia,
              autoPlay = autoPlayState.value,
              onDownloadMedia = { viewModel.downloadFileForDisplay(context, message) },
              onPlayMedia = { viewModel.openFile(context, message) },
              isTextMessage = message.type == MessageType.TEXT,
              canReply = !selectionMode || isOwn || canReplyState.value,
              onCopy = if (isOwn && message.type == MessageType.TEXT) {
                  { viewModel.copyMessage(message) }
              } else null,
              onToggleTextExpanded = { 
                  expandedTextState.value = if (message.id in expandedTextState.value) {
                      // The set is replaced, not mutated, so the MutableState gets a new value and
                      // its readers recompose. With {a}, toggling a gives {}.
                      expandedTextState.value - message.id
                  } else {
                      // With {a}, toggling b gives {a, b}.
                      expandedTextState.value + message.id
                  }
              },
              onRetry = if (isOwn && message.status == MessageStatus.FAILED) { 
                  { viewModel.sendMessage(message.content) }
              } else null,
              canSelect = selectionMode && !isOwn && message.type == MessageType.TEXT,
              onToggleTranslate = { 
                  translatedTextState.value = if (message.id in translatedTextState.value) {
                      // Works like the expanded toggle. With {a}, toggling a leaves {}.
                      translatedTextState.value - message.id
                  } else {
                      // With {a}, toggling b gives {a, b}.
                      translatedTextState.value + message.id
                  }
              },
              onReply = { viewModel.onReply(message) },
              onReact = { emoji: String -> viewModel.sendMessage(emoji) },
              onEdit = { viewModel.onEdit(message) },
              onDelete = { viewModel.deleteMessage(message.id) },
              onForward = null
         )
     }

/**
 * The bubble under the names this list passes, drawn by the chat screen's [MessageBubble]. The
 * list keeps no selection of its own to change, and copy, retry, react, translate, text expansion
 * and forward have no place in that bubble, so those are not drawn.
 */
@Composable
private fun MessageBubble(
    message: DecryptedMessage,
    isOwn: Boolean,
    showAvatar: Boolean,
    isProcessing: Boolean,
    onToggleProcessing: () -> Unit,
    onReleaseProcessing: () -> Unit,
    playbackState: PlaybackState,
    isSelected: Boolean,
    downloadedFile: File?,
    allowSelection: Boolean,
    autoDownloadMedia: Boolean,
    autoPlay: Boolean,
    onDownloadMedia: () -> Unit,
    onPlayMedia: () -> Unit,
    isTextMessage: Boolean,
    canReply: Boolean,
    onCopy: (() -> Unit)?,
    onToggleTextExpanded: () -> Unit,
    onRetry: (() -> Unit)?,
    canSelect: Boolean,
    onToggleTranslate: () -> Unit,
    onReply: () -> Unit,
    onReact: (String) -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onForward: (() -> Unit)?
) {
    // showAvatar becomes showSenderName, and onPlayMedia serves both audio playback and file
    // opening. onDelete backs both delete actions, and editing needs an own text message. Tor
    // connecting, delete for everyone and pinning are passed as false.
    MessageBubble(
        message = message,
        isOwn = isOwn,
        isSelectionMode = allowSelection,
        isSelected = isSelected,
        onToggleSelect = {},
        onReply = onReply,
        playerState = playbackState,
        isDownloading = isProcessing,
        downloadedFile = downloadedFile,
        showSenderName = showAvatar,
        autoDownload = autoDownloadMedia,
        torConnecting = false,
        onShowOptions = {},
        onEdit = onEdit,
        canEdit = isOwn && isTextMessage,
        canDeleteForEveryone = false,
        onDeleteForMe = onDelete,
        onDeleteForEveryone = onDelete,
        onSelect = {},
        canPin = false,
        onPin = {},
        onPlayAudio = onPlayMedia,
        onSeekAudio = {},
        onDownload = onDownloadMedia,
        onOpenFile = onPlayMedia,
        onSaveFile = {}
    )
}
