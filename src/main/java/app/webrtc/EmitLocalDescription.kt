/*
 * Publishes a local SDP description to the session's localDescriptions flow.
 */
package app.webrtc

import org.webrtc.SessionDescription

internal suspend fun emitLocalDescription(session: CallSession, sdp: SessionDescription) {
    session.localDescriptions.emit(sdp)
}
