/*
 * When invoked, emits a fixed not-ready error to the owner's remoteErrors and leaves the scope
 * argument unused.
 */
package app.webrtc

import kotlinx.coroutines.CoroutineScope

class RemoteNotReadyLogger(
    val owner: CallSession,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.remoteErrors.emit("Failed to set remote description: PeerConnection not ready")
    }
}
