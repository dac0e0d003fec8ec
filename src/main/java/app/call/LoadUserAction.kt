/*
 * Publishes the cached user for userId to errorHolder first, then overwrites it with the fetched
 * user if getUserById succeeds.
 */
package app.call

import kotlinx.coroutines.CoroutineScope

internal class LoadUserAction(private val manager: CallManager, private val userId: String) {
    suspend fun run(scope: CoroutineScope) {
        manager.userRepository.getCachedUserById(userId)?.let { cached -> manager.errorHolder.value = cached }
        manager.userRepository.getUserById(userId).onSuccess { user -> manager.errorHolder.value = user }
    }
}
