/*
 * Reports a failed remote-description step by emitting the prefixed message to the owner's
 * remoteErrors when invoked.
 */
package app.webrtc

import kotlinx.coroutines.CoroutineScope

class RemoteFailureLogger(
    val owner: CallSession,
    val message: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.remoteErrors.emit("Failed to set remote description: $message")
    }
}
