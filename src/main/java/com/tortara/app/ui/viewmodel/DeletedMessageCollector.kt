/*
 * Handles each emitted message ID by removing every message with that ID from the view model's
 * list, then purging that ID's cached media.
 */
package com.tortara.app.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

/** Removes deleted messages from the local state. */
internal class DeletedMessageCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<String> {
    override suspend fun emit(messageId: String) {
        viewModel._messages.value = viewModel._messages.value.filterNot { it.id == messageId }
        viewModel.purgeCachedMediaFor(messageId)
    }
}
