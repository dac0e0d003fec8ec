/*
 * Lays out the chat screen as one column: a weighted message area that shows a progress indicator,
 * an empty-chat hint or a reversed lazy list, followed by a confirm dialog, an animated
 * scroll-button slot, an action sheet and the message input. The class holds every state holder,
 * mutable state and activity-result launcher the screen uses, and is invoked with the scaffold's
 * padding. Every callback handed to a child is built in invoke from those fields and remembered,
 * so recompositions reuse it. State values are read inside invoke, so a change to any of them
 * recomposes the screen.
 */
package app.ui.chat

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.serialization.ActionThunk
import app.ui.callbacks.ComposeContentLambda
import app.ui.compose.ActionLambda
import app.ui.compose.ActionSheet
import app.ui.compose.ConfirmDialog
import app.ui.compose.MultiAction
import app.ui.compose.StateSetters
import app.ui.compose.StateUpdateAction
import app.ui.screens.FileChooserLambda
import app.ui.theme.LoadingIndicatorColor
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.ui.viewmodel.ChatViewModel
import java.io.File
import playback.PlaybackState

/**
 * Most inputs arrive as State or MutableState holders rather than values, so invoke reads them
 * during composition. isLoading and showAvatar are plain Booleans and stay fixed for the life of
 * one instance, unlike loadingState.
 */
class ChatScreenContent(
    val viewModel: ChatViewModel,
    val launcher: ManagedActivityResultLauncher<*, *>,
    val context: Context,
    val galleryLauncher: ManagedActivityResultLauncher<*, *>,
    val videoLauncher: ManagedActivityResultLauncher<*, *>,
    val fileLauncher: ManagedActivityResultLauncher<*, *>,
    val locationLauncher: ManagedActivityResultLauncher<*, *>,
    val listState: LazyListState,
    val messagesState: State<List<DecryptedMessage>>,
    val currentUserIdState: State<String>,
    val selectedIdsState: State<Set<String>>,
    val downloadedFilesState: State<Map<String, File>>,
    val videoPlayingState: State<PlaybackState>,
    val isLoading: Boolean,
    val autoPlayState: State<Boolean>,
    val canReplyState: State<Boolean>,
    val showAvatar: Boolean,
    val loadingState: State<Boolean>,
    val messages: SnapshotStateList<String>,
    val pendingText: MutableState<Set<String>>,
    val sendState: MutableState<Set<String>>,
    val showDialog: MutableState<Boolean>,
    val draftText: MutableState<String>,
    val showScrollButton: State<Boolean>,
    val unreadCount: State<Int>,
    val showSheet: State<Boolean>,
    val hasPermission: MutableState<Boolean>,
    val isRecording: MutableState<Boolean>,
    val selectedMessage: State<DecryptedMessage?>,
    val replyMessage: State<DecryptedMessage?>
) {

    /**
     * The padding is applied and then consumed as window insets, so imePadding adds only the part
     * of the keyboard inset that this padding does not already cover.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).consumeWindowInsets(padding).imePadding()
        ) {
            // weight(1f) gives the message area all the height left after the unweighted children
            // below it are measured, which keeps the input pinned to the bottom.
            Box(modifier = Modifier.weight(1.0f).fillMaxWidth()) {
                // Branch order matters: the spinner shows only while loading with no messages yet,
                // and once any message exists the list shows even if loadingState is still true.
                // For example, loading with 0 messages gives the spinner, not loading with 0 gives
                // the hint, and any count above 0 gives the list.
                if (loadingState.value && messagesState.value.isEmpty()) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = LoadingIndicatorColor
                    )
                } else if (messagesState.value.isEmpty()) {
                    EmptyChatHint()
                } else {
                    // With reverseLayout, item 0 sits at the bottom next to the input and the list
                    // starts there. listState is a constructor field, so the scroll position is
                    // owned outside this composable.
                    LazyColumn(
                        state = listState,
                        contentPadding = PaddingValues(16.dp),
                        reverseLayout = true,
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        content = remember(
                            messagesState,
                            currentUserIdState,
                            selectedIdsState,
                            downloadedFilesState,
                            videoPlayingState,
                            isLoading,
                            viewModel,
                            autoPlayState,
                            canReplyState,
                            showAvatar,
                            context
                        ) {
                            // The remember keys are the holders themselves, not their values, so a
                            // new MessageListContent is built only when a holder, flag, viewModel
                            // or context is replaced. New message values still appear because
                            // MessageListContent reads messagesState.value each time the list
                            // content runs. messages, pendingText and sendState are captured but
                            // are not keys.
                            MessageListContent(
                                messagesState,
                                messages,
                                isLoading,
                                viewModel,
                                showAvatar,
                                context,
                                currentUserIdState,
                                selectedIdsState,
                                downloadedFilesState,
                                videoPlayingState,
                                autoPlayState,
                                canReplyState,
                                pendingText,
                                sendState
                            )
                        }
                    )
                }
            }
            // Both callbacks are remembered with no keys, so they keep the draftText and
            // showDialog holders from the first composition for as long as this stays composed.
            ConfirmDialog(
                showDialog.value,
                remember { StateUpdateAction(draftText, 14) } as () -> Unit,
                remember { StateSetters(showDialog as MutableState<Any?>, 18) }
            )
            // The slot is composed only while showScrollButton is true, and unreadCount is passed
            // as its holder rather than its current value.
            AnimatedVisibility(visible = showScrollButton.value) {
                ComposeContentLambda(unreadCount, 1)(this, currentComposer, 0)
            }
            // Both sheet callbacks are keyed on viewModel only: replacing the view model creates
            // new ones, and any other recomposition reuses them.
            ActionSheet(
                showSheet.value,
                remember(viewModel) { ChatViewModelAction(viewModel, 1) } as () -> Unit,
                remember(viewModel) { ChatViewModelAction(viewModel, 2) } as () -> Unit
            )
            // The message input is hidden while the sheet is shown
            if (!showSheet.value) {
                // Each callback is remembered against the objects it captures, so recomposing on
                // typing does not hand MessageInput new lambda instances.
                MessageInput(
                    draftText.value,
                    remember(viewModel) { ActionLambda(5, viewModel, draftText) } as (String) -> Unit,
                    remember(viewModel) { MultiAction(viewModel, draftText, showDialog, 4) } as () -> Unit,
                    remember(launcher) { FileChooserLambda(launcher, 1) },
                    remember(context, galleryLauncher, videoLauncher, fileLauncher) {
                        // This and the next ToggleRecordingAction share all captures and differ only in
                        // their final argument.
                        ToggleRecordingAction(context, galleryLauncher, videoLauncher, fileLauncher, hasPermission, isRecording, 1) as () -> Unit
                    },
                    remember(context, galleryLauncher, videoLauncher, fileLauncher) {
                        ToggleRecordingAction(context, galleryLauncher, videoLauncher, fileLauncher, hasPermission, isRecording, 0) as () -> Unit
                    },
                    remember(context, viewModel, locationLauncher) { MultiAction(context, viewModel, locationLauncher, 3) } as () -> Unit,
                    remember(viewModel) { ChatViewModelAction(viewModel, 0) } as () -> Unit,
                    remember { { StateSetters(showDialog as MutableState<Any?>, 17)(true); Unit } },
                    showDialog.value,
                    selectedMessage.value,
                    replyMessage.value,
                    remember(viewModel) { ActionThunk(14, viewModel, draftText) } as () -> Unit
                )
            }
        }
    }
}
