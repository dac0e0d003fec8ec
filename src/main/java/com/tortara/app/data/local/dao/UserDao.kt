package com.tortara.app.data.local.dao

import androidx.room.Dao
import com.tortara.app.data.local.entity.UserEntity
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for users
 */
@Dao
interface UserDao {

    suspend fun insertUser(user: UserEntity)

    suspend fun insertUsers(users: List<UserEntity>)

    suspend fun getUserById(userId: String): UserEntity?

    fun getUserByIdFlow(userId: String): Flow<UserEntity?>

    /**
     * Takes all ids as one list in a single call rather than one lookup per id.
     */
    suspend fun getUsersByIds(userIds: List<String>): List<UserEntity>

    suspend fun searchUsers(query: String): List<UserEntity>

    fun getAllUsers(): Flow<List<UserEntity>>

    suspend fun getAllUsersList(): List<UserEntity>

    suspend fun updateUser(user: UserEntity)

    suspend fun updateOnlineStatus(userId: String, isOnline: Boolean)

    suspend fun deleteUser(userId: String)

    suspend fun deleteAllUsers()
}
