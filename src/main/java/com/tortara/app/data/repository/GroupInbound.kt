package com.tortara.app.data.repository

/**
 * Inbound side of group messaging.
 */
interface GroupInbound {
    /** User ids of the conference peers. */
    fun conferencePeerUserIds(): List<String>

    /** User ids of the group members to poll. */
    suspend fun pollableMemberUserIds(): List<String>

    /** Handles one inbound group message. */
    suspend fun handleInbound(str: String, str2: String, str3: String)
}
