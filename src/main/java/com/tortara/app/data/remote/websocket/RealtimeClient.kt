package com.tortara.app.data.remote.websocket

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/** The realtime channel to the home server: main socket with auth and presence, plus the /rdv subscription. */
interface RealtimeClient {
    val connectionState: StateFlow<RtConnectionState>
    val events: SharedFlow<WebSocketEvent>
    var inboxProofProvider: ((String) -> String?)?

    fun connect()
    fun disconnect()
    fun ensureConnected()
    fun forceReconnect()
    fun send(event: WebSocketEvent)
    fun sendPresencePing()
    fun sendRdvSub(rids: List<String>)
    fun setPresence(online: Boolean)
    suspend fun injectEvent(event: WebSocketEvent)
}
