/*
 * Sets the view model's typing flag from (user ID, Boolean) pairs whose user matches its userId. A
 * true value also schedules a reset to false five seconds later.
 */
package com.tortara.app.ui.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Remote typing indicator. */
internal class TypingCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<Pair<*, *>> {
    override suspend fun emit(item: Pair<*, *>) {
        val userId = item.first as String
        val typing = item.second as Boolean
        if (userId == viewModel.userId) {
            // Cancelling first makes each new event restart the five-second window, and a false
            // event drops any pending clear.
            viewModel.typingClearJob?.cancel()
            viewModel._isTyping.value = typing
            if (typing) {
                viewModel.typingClearJob = viewModel.viewModelScope.launch {
                    // Auto-clear after 5 seconds of silence
                    delay(5000)
                    viewModel._isTyping.value = false
                }
            }
        }
    }
}
