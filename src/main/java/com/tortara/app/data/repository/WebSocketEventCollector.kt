/*
 * Sends every received WebSocket event to the repository's call-event dispatcher, in the order the
 * flow emits them.
 */
package com.tortara.app.data.repository

import com.tortara.app.data.remote.websocket.WebSocketEvent
import kotlinx.coroutines.flow.FlowCollector

class WebSocketEventCollector(
    private val repository: CallRepositoryImpl,
) : FlowCollector<WebSocketEvent> {
    override suspend fun emit(value: WebSocketEvent) {
        repository.dispatchCallEvent(value)
    }
}
