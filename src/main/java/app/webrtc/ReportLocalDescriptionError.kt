/*
 * Emits a prefixed local-description failure message on the session's errors flow.
 */
package app.webrtc

internal suspend fun reportLocalDescriptionError(session: CallSession, msg: String) {
    session.errors.emit("Failed to set local description: $msg")
}
