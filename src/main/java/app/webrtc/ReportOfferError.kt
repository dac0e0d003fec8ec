/*
 * Emits a create-offer failure message, with the given detail, on the session's errors flow.
 */
package app.webrtc

internal suspend fun reportOfferError(session: CallSession, msg: String) {
    session.errors.emit("Failed to create offer: $msg")
}
