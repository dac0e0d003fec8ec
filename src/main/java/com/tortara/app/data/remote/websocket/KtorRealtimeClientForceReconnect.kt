package com.tortara.app.data.remote.websocket

import io.ktor.websocket.CloseReason

// ── Called from forceReconnect() ──────────────────────────────────────────────

@Suppress("NOTHING_TO_INLINE")
private suspend inline fun forceReconnect(session: ActiveSession) {
    // Close failures are swallowed, so forceReconnect() never sees an exception from here.
    runCatching {
        closeSession(session, CloseReason(CloseReason.Codes.NORMAL, "Force reconnect"))
    }
}
