/*
 * Declares profile, lookup, key, blocking, reporting and account operations on users, keyed by
 * user id or quant address.
 */
package com.tortara.app.domain.repository

import com.tortara.app.domain.model.BlockedUser
import com.tortara.app.domain.model.UpdateProfileRequest
import com.tortara.app.domain.model.User
import com.tortara.app.domain.model.UserKeys
import kotlinx.coroutines.flow.Flow

/**
 * User operations. getUsers returns a Flow; every other method suspends, and all but
 * getCachedUserById report failure through Result.
 */
interface UserRepository {
    /**
     * Returns the profile as it stands afterwards.
     */
    suspend fun anonymizeProfile(): Result<User>

    suspend fun blockUser(userId: String): Result<Unit>

    suspend fun deleteAccount(): Result<Unit>

    suspend fun fetchUsers(): Result<List<User>>

    /**
     * Succeeds with the image as a data-URL string built for the given file path.
     */
    suspend fun getAvatarDataUrl(filePath: String): Result<String>

    /**
     * Null means the user is not cached; this call reports no failure.
     */
    suspend fun getCachedUserById(userId: String): User?

    suspend fun getOnlineStatuses(userIds: List<String>): Result<Map<String, Boolean>>

    suspend fun getUserById(userId: String): Result<User>

    suspend fun getUserByQuantAddress(address: String): Result<User>

    /**
     * Returns both of the user's public keys, which encryption for that peer can use.
     */
    suspend fun getUserKeys(userId: String): Result<UserKeys>

    fun getUsers(): Flow<List<User>>

    suspend fun listBlockedUsers(): Result<List<BlockedUser>>

    /**
     * Takes three strings, passed in this order.
     */
    suspend fun reportUser(userId: String, reason: String, detail: String?): Result<Unit>

    /**
     * Accepts a null address, so callers may pass one unchecked and read the outcome from the
     * Result.
     */
    suspend fun resolveAddress(address: String?): Result<User>

    suspend fun searchUsers(query: String): Result<List<User>>

    suspend fun unblockUser(userId: String): Result<Unit>

    /**
     * Returns the updated user, as updateProfile does.
     */
    suspend fun updateAvatar(filePath: String): Result<User>

    suspend fun updateProfile(request: UpdateProfileRequest): Result<User>
}
