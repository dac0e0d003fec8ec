/*
 * The same lookup keyed by userId: a successful fetch replaces _otherUser, and a failure leaves it
 * as it was.
 */
package com.tortara.app.ui.viewmodel

import com.tortara.app.domain.model.User

internal suspend fun ChatViewModel.loadChatUser(
    userId: String
): Result<User> {
    return userRepository.getUserById(userId)
        .onSuccess { user ->
            _otherUser.value = user
        }
}
