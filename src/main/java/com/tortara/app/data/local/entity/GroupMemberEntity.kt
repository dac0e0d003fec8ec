package com.tortara.app.data.local.entity

import androidx.room.Entity
import androidx.room.Index

/** One member of a group, keyed by group id and member id. */
@Entity(tableName = "group_members", primaryKeys = ["gid", "memberId"], indices = [Index("gid")])
data class GroupMemberEntity(
    val gid: String,
    val memberId: String,
    val role: String,
    val displayName: String? = null,
    val avatar: String? = null,
    val leafIndex: Int,
    val realUserId: String? = null,
    val x25519Pub: String? = null,
    val secpPub: String? = null,
    val addedAtMs: Long,
)
