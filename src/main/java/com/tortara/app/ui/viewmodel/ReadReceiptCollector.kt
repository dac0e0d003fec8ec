package com.tortara.app.ui.viewmodel

import com.tortara.app.domain.model.MessageStatus
import kotlinx.coroutines.flow.FlowCollector

/** Handles incoming read receipts. */
internal class ReadReceiptCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<String> {
    override suspend fun emit(messageId: String) {
        // Update the status of the message in our local state
        val newMessages = viewModel._messages.value.map {
            // Only entries with the matching id become READ; an unknown id leaves every message as
            // it was.
            if (it.id == messageId) it.copy(status = MessageStatus.READ) else it
        }
        viewModel._messages.value = newMessages
    }
}
