/*
 * Forwards a session description to the session's localDescriptions flow.
 */
package app.webrtc

import org.webrtc.SessionDescription

internal suspend fun emitSessionDescription(session: CallSession, sdp: SessionDescription) {
    session.localDescriptions.emit(sdp)
}
