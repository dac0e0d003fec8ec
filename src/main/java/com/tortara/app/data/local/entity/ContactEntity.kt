package com.tortara.app.data.local.entity

import kotlinx.datetime.Instant
import kotlinx.datetime.toDatetimeInstant
import time.Clock

/**
 * The default for addedAt is evaluated per instance, when the entity is created.
 */
data class ContactEntity(
    val userId: String,
    val displayName: String,
    val addedAt: Instant = Clock.System.now().toDatetimeInstant(),
    val isFavorite: Boolean = false,
    val isBlocked: Boolean = false,
    val note: String? = null
)
