/*
 * Represents an operation's outcome as success with data, error with a message and optional code,
 * or loading.
 */
package com.tortara.app.domain.model

sealed class AuthResult<out T> {
    data class Success<out T>(val data: T) : AuthResult<T>()
    data class Error(val message: String, val code: Int? = null) : AuthResult<Nothing>()
    object Loading : AuthResult<Nothing>()
}
