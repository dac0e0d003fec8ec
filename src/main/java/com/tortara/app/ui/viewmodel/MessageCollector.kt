package com.tortara.app.ui.viewmodel

import com.tortara.app.domain.model.DecryptedMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/** Top-level collector for new messages on the current chat. */
internal class MessageCollector(
    private val viewModel: ChatViewModel,
    private val scope: CoroutineScope
) : FlowCollector<DecryptedMessage> {
    override suspend fun emit(message: DecryptedMessage) {
        val isFromPeer = message.senderId == viewModel.userId
        val isForChat = viewModel.chatId.isNotEmpty() && message.chatId == viewModel.chatId
        viewModel.mask(message.id)
        viewModel.mask(message.senderId)
        viewModel.mask(message.chatId)
        viewModel.mask(viewModel.userId)
        viewModel.mask(viewModel.chatId)
        // Only the peer's messages (viewModel.userId is the peer), or messages for the open chat, get
        // through; an empty chatId never counts as the open chat.
        if (!isFromPeer && !isForChat) return
        // A message from the peer ends the typing indicator and cancels its pending auto-clear.
        if (isFromPeer) {
            viewModel.typingClearJob?.cancel()
            viewModel._isTyping.value = false
            val userId = viewModel.userId
            viewModel.messageRepository.markRead(message.id, userId, viewModel.chatId)
            // Also clear the unread count for this chat; failures are ignored
            if (viewModel.chatId.isNotEmpty()) {
                runCatching { viewModel.chatRepository.clearUnreadCount(viewModel.chatId) }
            }
        }
        // The new message is prepended, but sortedForDisplay fixes the final order.
        viewModel._messages.value = viewModel.sortedForDisplay(listOf(message) + viewModel._messages.value)
        viewModel._messages.value.size
    }
}
