package com.tortara.app.data.remote.websocket

import io.ktor.websocket.Frame

@Suppress("NOTHING_TO_INLINE")
private suspend inline fun sendRdvSub(sess: ActiveSession, client: KtorRealtimeClient, rids: List<String>) {
    // Errors from building the frame and from sending it are both swallowed.
    runCatching {
        sess.session.send(Frame.Text(client.rdvSubFrame(rids)))
    }
}
