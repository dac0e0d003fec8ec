/*
 * Describes an account this user blocked; displayName uses the nickname unless it is blank.
 */
package com.tortara.app.domain.model

data class BlockedUser(
    val userId: String,
    val username: String,
    val nickname: String,
    val avatar: String? = null,
) {
    val displayName: String get() = nickname.ifBlank { username }
}
