package app.ui.newchat

import androidx.compose.runtime.MutableState
import com.tortara.app.ui.viewmodel.NewChatViewModel
import kotlinx.coroutines.delay

suspend fun NewChatSearchEffect(viewModel: NewChatViewModel, queryState: MutableState<String>) {
    val query = queryState.value.trim()
    // Invite codes are not searched; typing is debounced before searching.
    if (!query.isBlank() && !query.startsWith("grpinv", false)) {
        // If this coroutine is cancelled within 300 ms, no search is sent.
        delay(300L)
        viewModel.search(query)
    }
}
