package app.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

import com.tortara.app.domain.model.DecryptedMessage

suspend fun ScrollToTopEffect(
    listState: LazyListState,
    messagesState: State<List<DecryptedMessage>>
) {
    // The list is newest first and laid out reversed: index 0, the newest, is at the bottom.
    // Scrolls only when at least one message exists to bring into view.
    if (messagesState.value.isNotEmpty()) {
        listState.animateScrollToItem(0)
    }
}
