package com.tortara.app.data.remote.websocket

import io.ktor.websocket.CloseReason

// ── Called from disconnect() ──────────────────────────────────────────────────

@Suppress("NOTHING_TO_INLINE")
private suspend inline fun disconnect(session: ActiveSession) {
    // Any exception from closing, including cancellation, is swallowed, so this never throws.
    runCatching {
        closeSession(session, CloseReason(CloseReason.Codes.NORMAL, "User disconnected"))
    }
}
