package com.tortara.app.domain.repository

/** Notices the realtime channel delivers about this account's conversations. */
object AuthWebSocket {
    /** [peerId] wiped the conversation with this user; [scope] as passed to wipeConversation. */
    data class WipeNotice(val peerId: String, val scope: String)
}
