package com.tortara.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A group this device is a member of; times are epoch milliseconds. */
@Entity(tableName = "groups")
data class GroupEntity(
    @PrimaryKey val gid: String,
    val name: String,
    val avatar: String? = null,
    val createdAtMs: Long,
    val mode: String,
    val myMemberId: String,
    val myRole: String,
    val rosterVisibleToAll: Boolean,
    val showSenderIdentityInChat: Boolean,
    val inviteHandle: String? = null,
    val disappearingSeconds: Long,
    val lastEpoch: Long,
    val isClosed: Boolean,
    val updatedAtMs: Long,
)
