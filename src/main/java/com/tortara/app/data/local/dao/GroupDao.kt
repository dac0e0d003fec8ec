/*
 * Declares the contract for group storage: group rows are addressed by gid, and member rows by gid
 * plus member id. Suspend calls read or write once, while the Flow-returning calls let callers
 * watch a group, the group list or a group's members over time.
 */
package com.tortara.app.data.local.dao

import androidx.room.Dao
import com.tortara.app.data.local.entity.GroupEntity
import com.tortara.app.data.local.entity.GroupMemberEntity
import kotlinx.coroutines.flow.Flow

/**
 * Group and member storage.
 */
@Dao
interface GroupDao {

    suspend fun getGroup(gid: String): GroupEntity?

    fun observeGroup(gid: String): Flow<GroupEntity?>

    /**
     * Flow form of getGroupsList: collectors receive successive lists rather than one snapshot.
     */
    fun getGroups(): Flow<List<GroupEntity>>

    // Suspending snapshot of all groups.
    suspend fun getGroupsList(): List<GroupEntity>

    suspend fun upsertGroup(group: GroupEntity)

    suspend fun updateGroup(group: GroupEntity)

    suspend fun deleteGroup(gid: String)

    suspend fun setMyRole(gid: String, myRole: String)

    /**
     * The two Longs sit side by side, so swapping them still compiles; keep the declared order.
     */
    suspend fun setEpoch(gid: String, epoch: Long, updatedAtMs: Long)

    suspend fun markClosed(gid: String, updatedAtMs: Long)

    suspend fun setShowSenderIdentity(gid: String, show: Boolean)

    suspend fun setRosterVisible(gid: String, visible: Boolean)

    suspend fun setName(gid: String, name: String, updatedAtMs: Long)

    /**
     * The signature accepts a null dataUrl, so callers may pass null here.
     */
    suspend fun setAvatar(gid: String, dataUrl: String?, updatedAtMs: Long)

    suspend fun upsertMember(member: GroupMemberEntity)

    suspend fun upsertMembers(members: List<GroupMemberEntity>)

    fun observeMembers(gid: String): Flow<List<GroupMemberEntity>>

    suspend fun getMembers(gid: String): List<GroupMemberEntity>

    /**
     * Callers must handle a null result for this gid and member id.
     */
    suspend fun getMember(gid: String, memberId: String): GroupMemberEntity?

    suspend fun setMemberRole(gid: String, memberId: String, role: String)

    /**
     * Takes no gid, so it covers the members of every group rather than of one.
     */
    suspend fun getAllMemberUserIds(): List<String>

    suspend fun deleteMember(gid: String, memberId: String)

    suspend fun deleteAllMembers(gid: String)
}
