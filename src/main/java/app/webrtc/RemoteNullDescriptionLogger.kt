/*
 * Reports a null session description as a fixed message on the owner's remoteErrors, ignoring the
 * scope it receives.
 */
package app.webrtc

import kotlinx.coroutines.CoroutineScope

class RemoteNullDescriptionLogger(
    val owner: CallSession,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.remoteErrors.emit("Failed to set remote description: SessionDescription is NULL.")
    }
}
