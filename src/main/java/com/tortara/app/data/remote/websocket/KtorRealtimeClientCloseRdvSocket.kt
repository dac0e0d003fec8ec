package com.tortara.app.data.remote.websocket

import io.ktor.websocket.CloseReason

private suspend fun closeRdvSocket(session: ActiveSession) {
    // Failures while closing are ignored.
    runCatching {
        // The NORMAL close code marks an orderly close, not a protocol or server error.
        closeSession(session, CloseReason(CloseReason.Codes.NORMAL, "closing"))
    }
}
