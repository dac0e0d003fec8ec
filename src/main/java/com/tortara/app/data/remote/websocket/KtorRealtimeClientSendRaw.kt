package com.tortara.app.data.remote.websocket

import io.ktor.websocket.Frame

/** Send an already serialised JSON string as a text frame; send failures are ignored. */
private suspend fun sendRaw(ws: ActiveSession, json: String) {
    runCatching {
        // The string is sent unchanged, so it must already be complete serialised JSON.
        ws.session.send(Frame.Text(json))
    }
}
