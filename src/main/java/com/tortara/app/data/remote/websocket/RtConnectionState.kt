package com.tortara.app.data.remote.websocket

/** State of a realtime connection, as [RealtimeClient.connectionState] publishes it. */
enum class RtConnectionState { DISCONNECTED, CONNECTING, CONNECTED, RECONNECTING }
