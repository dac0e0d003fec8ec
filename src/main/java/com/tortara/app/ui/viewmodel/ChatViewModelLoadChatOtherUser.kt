/*
 * Looks up a user by id, publishes it to _otherUser on success, and returns the Result unchanged.
 */
package com.tortara.app.ui.viewmodel

import com.tortara.app.domain.model.User

internal suspend fun ChatViewModel.loadChatOtherUser(
    pid: String
): Result<User> {
    return userRepository.getUserById(pid)
        .onSuccess { user ->
            _otherUser.value = user
        }
}
