/*
 * Emits a create-answer failure message, with the given detail, on the session's errors flow.
 */
package app.webrtc

internal suspend fun reportAnswerError(session: CallSession, msg: String) {
    session.errors.emit("Failed to create answer: $msg")
}
