package com.tortara.app.data.remote.api

import kotlinx.serialization.Serializable

/** Backend `{ online, lastSeen }` payload; lastSeen is nullable. */
@Serializable
data class AnonPresenceDto(
    val online: Boolean = false,
    val lastSeen: String? = null
)
