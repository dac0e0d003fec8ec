package app.ui.chat

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.ui.compose.LazyItemKeyFunction
import app.ui.compose.LazyItemTypeFunction
import app.ui.screens.MultiLambda
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.ui.viewmodel.ChatViewModel

class MessageListContent(
    val messagesState: State<List<DecryptedMessage>>,
    val messageList: SnapshotStateList<DecryptedMessage>,
    val isLoading: Boolean,
    val viewModel: ChatViewModel,
    val showAvatar: Boolean,
    val context: Context,
    val currentUserIdState: State<String>,
    val selectedIdsState: State<Set<String>>,
    val downloadedFilesState: State<Set<String>>,
    val videoPlayingState: State<String?>,
    val autoPlayState: State<Boolean>,
    val canReplyState: State<Boolean>,
    val pendingText: MutableState<String?>,
    val sendState: MutableState<Boolean>
) : (LazyListScope) -> Unit {

    /**
     * messagesState is read once, so count, keys, content types and item content all index the
     * same list snapshot and cannot disagree in size.
     */
    override fun invoke(scope: LazyListScope) {
        val messages = this.messagesState.value
        // A single item renderer is built per invocation and shared by every item.
        val itemContent = ChatMessageItem(
            messages,
            this.messageList,
            this.isLoading,
            this.viewModel,
            this.showAvatar,
            this.context,
            this.currentUserIdState,
            this.selectedIdsState,
            this.downloadedFilesState,
            this.videoPlayingState,
            this.autoPlayState,
            this.canReplyState,
            this.pendingText,
            this.sendState
        )
        // Keys must be unique within the list, or LazyColumn throws. Stable keys let item state
        // follow a message when new messages shift the indices.
        scope.items(
            count = messages.size,
            key = LazyItemKeyFunction(4, MultiLambda(7), messages),
            contentType = LazyItemTypeFunction(messages, 3),
            itemContent = { index -> itemContent(this, index) }
        )
    }
}
