/*
 * Hands remote ICE candidates to the matching PeerSession. A candidate is queued in
 * pendingCandidates, under that list's lock, until remoteDescriptionSet is true.
 * SdpObserverAdapter drains the queue under the same lock, so a candidate is either queued before
 * the drain or added directly after it.
 */
package app.webrtc

import org.webrtc.IceCandidate

class IceCandidateReceiver(
    val manager: ConferenceManager,
) : RemoteIceHandler {
    val iceSink: SignalSink = SignalSink(manager.outboundIceEvents)

    val sdpSink: SignalSink = SignalSink(manager.outboundSdpEvents)

    /**
     * Добавить удалённый ICE-кандидат.
     * Пока remote description не установлен, кандидат откладывается.
     */
    override fun addRemoteIceCandidate(
        sdpMLineIndex: Int,
        peerId: String,
        sdpMid: String?,
        candidate: String?,
    ) {
        val ice = IceCandidate(sdpMid, sdpMLineIndex, candidate)
        // A candidate for an unknown peer is dropped.
        val session = manager.peerConnections[peerId] ?: return
        synchronized(session.pendingCandidates) {
            if (!session.remoteDescriptionSet) {
                session.pendingCandidates.add(ice)
                return
            }
        }
        // Added outside the lock; an error from addIceCandidate is ignored.
        runCatching { session.connection?.addIceCandidate(ice) }
    }
}
