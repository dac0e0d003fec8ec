package com.tortara.app.data.repository

import com.tortara.app.data.remote.websocket.WebSocketEvent
import kotlinx.coroutines.CoroutineScope

/**
 * Collect rendezvous-related WebSocket events.
 */
private suspend fun MessageRepositoryImpl.collectRendezvousEvents(scope: CoroutineScope) =
    webSocketClient.events.collect { event ->
        when (event) {
            is WebSocketEvent.Connected -> {
                // Connection established, subscribe to rendezvous RIDs
                runCatching { subscribeRendezvousRids() }
            }
            else -> { }
        }
    }
