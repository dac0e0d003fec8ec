/*
 * Records one call for history: participants, direction, video flag, status, optional start and
 * end times, read state and other user.
 */
package com.tortara.app.domain.model

import kotlinx.datetime.Instant

data class Call(
    val id: String,
    val participantIds: List<String>,
    val isVideo: Boolean,
    val isOutgoing: Boolean,
    val status: CallStatus,
    val startedAt: Instant? = null,
    val endedAt: Instant? = null,
    val isRead: Boolean = true,
    val otherUser: User? = null,
)
