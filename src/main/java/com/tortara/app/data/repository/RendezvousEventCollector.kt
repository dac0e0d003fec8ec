/*
 * Re-subscribes the repository's rendezvous RIDs each time the WebSocket reports a connection.
 */
package com.tortara.app.data.repository

import com.tortara.app.data.remote.websocket.WebSocketEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class RendezvousEventCollector(
    private val scope: CoroutineScope,
    private val repository: MessageRepositoryImpl
) : FlowCollector<WebSocketEvent> {
    override suspend fun emit(event: WebSocketEvent) {
        // Only Connected events trigger work; all other events are ignored.
        if (event is WebSocketEvent.Connected) {
            // runCatching discards any subscription failure, so later events still get collected.
            runCatching {
                repository.subscribeRendezvousRids()
            }
        }
    }
}
