/*
 * Publishes each list of decrypted group messages, clears the loading flag, and marks the group
 * read only when a newer message from someone else arrives.
 */
package com.tortara.app.ui.viewmodel

import com.tortara.app.domain.model.DecryptedMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class GroupMessagesCollector(
    private val viewModel: ChatViewModel,
    private val scope: CoroutineScope,
    private val gid: String
) : FlowCollector<List<DecryptedMessage>> {
    override suspend fun emit(
        value: List<DecryptedMessage>
    ) {
        viewModel._messages.value = value
        viewModel._isLoading.value = false
        
        val myId = viewModel._currentUserId.value
        // Newest timestamp among messages not sent by the current user; a list holding only the
        // user's own messages gives 0.
        val highestIncomingMs = value
            .filter { it.senderId != myId }
            .maxOfOrNull { it.timestamp.toEpochMilliseconds() } ?: 0L
        val shouldAck = highestIncomingMs > viewModel.lastGroupReadAckMs
        if (shouldAck) {
            // Recorded before the calls, so a repeat emission with the same newest time, such as
            // 5000 after 5000, is not acknowledged again, even if the earlier calls failed.
            viewModel.lastGroupReadAckMs = highestIncomingMs
            // Failures of either call are ignored so the other still runs
            runCatching { viewModel.groupRepository.markGroupRead(gid) }
            runCatching { viewModel.chatRepository.clearUnreadCount("grp:$gid") }
        }
    }
}
