package com.tortara.app.data.repository

import com.tortara.app.data.remote.websocket.WebSocketEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for incoming WebSocket events.
 */
private class WebSocketEventCollector(
    private val repository: MessageRepositoryImpl,
    private val scope: CoroutineScope
) : FlowCollector<WebSocketEvent> {
    /**
     * Events are handled one at a time inside collect, so a slow handler delays every later event.
     */
    override suspend fun emit(event: WebSocketEvent) {
        when (event) {
            is WebSocketEvent.NewMessage -> {
                repository.handleNewMessage(event)
            }
            is WebSocketEvent.RendezvousMessage -> {
                repository.handleRendezvousPush(event)
            }
            is WebSocketEvent.TypingStatus -> {
                // Typing updates are published as a (userId, isTyping) pair.
                repository._typingStatus.emit(Pair(event.userId, event.isTyping))
            }
            is WebSocketEvent.MessageRead -> {
                // A failed status update still publishes the read receipt
                runCatching {
                    repository.messageDao.updateMessageStatus(event.messageId, "READ")
                }
                repository._readReceipts.emit(event.messageId)
            }
            else -> { /* Other events are ignored */ }
        }
    }
}
