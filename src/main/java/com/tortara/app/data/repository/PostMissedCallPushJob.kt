/*
 * Looks up the peer of a missed call and posts a missed-call notification naming them, with their
 * avatar when one is known.
 */
package com.tortara.app.data.repository

class PostMissedCallPushJob(
    private val repository: CallRepositoryImpl,
    private val peerId: String,
    private val callId: String,
    private val isVideo: Boolean,
) {
    suspend fun execute() {
        // A failed lookup is treated like an unknown peer, so the notification still goes out with
        // the fallback name.
        val caller = runCatching {
            repository.userDao.getUserById(peerId)?.toDomain()
        }.getOrNull()
        // Without a known name, show the first 8 characters of the peer id
        val callerName = caller?.nickname?.takeIf { it.isNotBlank() }
            ?: caller?.username?.takeIf { it.isNotBlank() }
            ?: peerId.take(8)
        // Any exception from posting the notification is caught and dropped.
        runCatching {
            repository.notificationHelper.showMissedCallNotification(
                callId,
                callerName,
                isVideo,
                peerId,
                caller?.avatar,
            )
        }
    }
}
