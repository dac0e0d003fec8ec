/*
 * Supplies a LazyColumn's content as a plain LazyListScope function. It reads the current message
 * list once, then registers one item per message. Each item is rendered by ChatMessageItem with
 * its index, that same list and the shared screen state, and its key is computed from the message.
 */
package app.ui.chat

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.ui.screens.MultiLambda
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.ui.viewmodel.ChatViewModel
import java.io.File
import playback.PlaybackState

class MessageListContent(
    val messagesState: State<List<DecryptedMessage>>,
    val messageList: SnapshotStateList<String>,
    val isLoading: Boolean,
    val viewModel: ChatViewModel,
    val showAvatar: Boolean,
    val context: Context,
    val currentUserIdState: State<String>,
    val selectedIdsState: State<Set<String>>,
    val downloadedFilesState: State<Map<String, File>>,
    val videoPlayingState: State<PlaybackState>,
    val autoPlayState: State<Boolean>,
    val canReplyState: State<Boolean>,
    val pendingText: MutableState<Set<String>>,
    val sendState: MutableState<Set<String>>
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        // Reading the value while the content is being built means every item lambda and key
        // function below closes over this one list. A change to the state re-runs this block with
        // the new list.
        val messages = this.messagesState.value
        // Built once per invoke and shared by all items; each item supplies only its own index,
        // and the full list travels with it.
        val itemContent: @Composable LazyItemScope.(Int) -> Unit = { index -> ChatMessageItem(
            index,
            messages,
            this@MessageListContent.messageList,
            this@MessageListContent.isLoading,
            this@MessageListContent.viewModel,
            this@MessageListContent.showAvatar,
            this@MessageListContent.context,
            this@MessageListContent.currentUserIdState,
            this@MessageListContent.selectedIdsState,
            this@MessageListContent.downloadedFilesState,
            this@MessageListContent.videoPlayingState,
            this@MessageListContent.autoPlayState,
            this@MessageListContent.canReplyState,
            this@MessageListContent.pendingText,
            this@MessageListContent.sendState
        ) }
        scope.items(
            count = messages.size,
            key = { index -> MultiLambda(7)(messages[index])!! },
            contentType = { null },
            itemContent = { index -> itemContent(this, index) }
        )
    }
}
