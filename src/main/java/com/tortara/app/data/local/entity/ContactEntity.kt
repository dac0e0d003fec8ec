/*
 * Defines the Room row for a contact, keyed by user id, with indexed favorite, blocked and
 * display-name columns.
 */
package com.tortara.app.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.datetime.Instant
import kotlinx.datetime.toDeprecatedInstant

@OptIn(ExperimentalTime::class)
@Entity(
    tableName = "contacts",
    indices = [Index("isFavorite"), Index("isBlocked"), Index("displayName")]
)
/**
 * A second row with the same userId conflicts on the primary key. addedAt defaults to the system
 * clock when each instance is created.
 */
data class ContactEntity(
    @PrimaryKey val userId: String,
    val displayName: String,
    val addedAt: Instant = Clock.System.now().toDeprecatedInstant(),
    val isFavorite: Boolean = false,
    val isBlocked: Boolean = false,
    val note: String? = null
)
