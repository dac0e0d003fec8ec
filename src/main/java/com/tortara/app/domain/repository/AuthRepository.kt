package com.tortara.app.domain.repository

import com.tortara.app.domain.model.AuthResult
import com.tortara.app.domain.model.CurrentUser
import com.tortara.app.domain.model.LoginResponse
import com.tortara.app.domain.model.RegisterResponse
import kotlinx.coroutines.flow.Flow

interface AuthRepository {
    val isLoggedIn: Flow<Boolean>
    val currentUser: Flow<CurrentUser?>
    /**
     * A plain property, not a flow, so a caller reads the value once and is not told when it
     * changes.
     */
    val authToken: String?

    suspend fun login(username: String, password: String): AuthResult<LoginResponse>
    /** Registers [identifier] under [nickname]; in [anonymousMode] the server gets a random nickname. */
    suspend fun register(
        identifier: String,
        nickname: String,
        keyPassword: String,
        anonymousMode: Boolean
    ): AuthResult<RegisterResponse>
    suspend fun logout(): AuthResult<Unit>
    suspend fun getCurrentUser(): AuthResult<CurrentUser>
    suspend fun refreshToken(): AuthResult<String>
    /** Re-authenticates with the given password. */
    suspend fun reauthenticateWithPassword(password: String): AuthResult<Unit>
    suspend fun reauthenticate(): AuthResult<Unit>
    /**
     * Not suspending, unlike logout, and it returns nothing, so no failure reaches the caller.
     */
    fun clearSession()
    /**
     * Restores a previously stored session. Returns true if a session is now
     * active.
     */
    fun restoreSession(): Boolean
}
