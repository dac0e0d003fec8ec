/*
 * Drives one peer's offer/answer exchange: createOffer and applyRemoteDescription start a chain of
 * Sdp observers that create a description, set it locally, then publish it on the manager's
 * outbound SDP flow. When a remote description is set, the queued remote candidates are added and,
 * for an offer, an answer is created. Connection callbacks publish local candidates, per-peer ICE
 * states and remote video tracks into the manager's flows. connection must be assigned before
 * negotiating; until then, and after close, every `connection?.` call does nothing.
 */
package app.webrtc

import kotlinx.coroutines.flow.update
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack

/**
 * One peer of a conference mesh: its connection, whose callbacks feed the manager's flows, and the
 * offer/answer exchange with it. `polite` is the side that answers.
 */
class PeerSession(
    private val manager: ConferenceManager,
    val peerId: String,
    val polite: Boolean,
) : PeerConnection.Observer {
    /**
     * Volatile because WebRTC callback threads and the caller both read it; close sets it to null,
     * which turns later callbacks into no-ops.
     */
    @Volatile
    var connection: PeerConnection? = null

    /**
     * Alias over the same backing field; writing either property changes both.
     */
    var peerConnection: PeerConnection?
        get() = connection
        set(value) { connection = value }

    /** Remote candidates held until the remote description is set; also the lock for both. */
    val pendingCandidates: MutableList<IceCandidate> = mutableListOf()

    /**
     * Set true only inside the pendingCandidates lock and never reset here.
     */
    @Volatile
    var remoteDescriptionSet = false

    /**
     * The created offer comes back in Sdp(CREATE).onCreateSuccess, is set locally, then emitted by
     * Sdp(LOCAL).
     */
    fun createOffer(restart: Boolean) {
        val constraints = MediaConstraints()
        // The IceRestart constraint asks for new ICE credentials in this offer.
        if (restart) constraints.mandatory.add(MediaConstraints.KeyValuePair("IceRestart", "true"))
        connection?.createOffer(Sdp(CREATE), constraints)
    }

    /** Turns the local video on or off and offers the peer the tracks added since the last exchange. */
    fun setVideoSending(enabled: Boolean) {
        manager.videoTrack?.setEnabled(enabled)
        // A plain offer is made even when disabling, so the peer always gets a fresh exchange.
        createOffer(false)
    }

    /** Applies the peer's offer (then answers it) or answer. */
    fun applyRemoteDescription(isOffer: Boolean, sdp: String) {
        val type = if (isOffer) SessionDescription.Type.OFFER else SessionDescription.Type.ANSWER
        // REMOTE_OFFER differs from REMOTE only in that its success handler then creates the
        // answer.
        connection?.setRemoteDescription(Sdp(if (isOffer) REMOTE_OFFER else REMOTE), SessionDescription(type, sdp))
    }

    fun close() {
        connection?.close()
        connection = null
    }

    /**
     * step selects what happens on success; local is set only for the LOCAL step, the description
     * to publish.
     */
    private inner class Sdp(private val step: Int, private val local: SessionDescription? = null) : SdpObserver {
        override fun onCreateSuccess(sdp: SessionDescription) {
            // Runs for every created description, offer or answer alike.
            connection?.setLocalDescription(Sdp(LOCAL, sdp), sdp)
        }

        override fun onSetSuccess() {
            when (step) {
                LOCAL -> local?.let {
                    manager._outboundSdpEvents.tryEmit(OutboundSdp(peerId, it.type == SessionDescription.Type.OFFER, it.description))
                }
                REMOTE, REMOTE_OFFER -> {
                    // The flag is set and the queue drained under one lock, so they stay
                    // consistent for any code that checks the flag under this lock.
                    synchronized(pendingCandidates) {
                        remoteDescriptionSet = true
                        pendingCandidates.forEach { connection?.addIceCandidate(it) }
                        pendingCandidates.clear()
                    }
                    // Answering only after the offer is applied and candidates flushed; the answer
                    // goes CREATE, then LOCAL, then is emitted with the offer flag false.
                    if (step == REMOTE_OFFER) connection?.createAnswer(Sdp(CREATE), MediaConstraints())
                }
            }
        }

        override fun onCreateFailure(error: String?) {}

        override fun onSetFailure(error: String?) {}
    }

    override fun onIceCandidate(candidate: IceCandidate) {
        manager._outboundIceEvents.tryEmit(OutboundIce(peerId, candidate.sdp, candidate.sdpMid, candidate.sdpMLineIndex))
    }

    override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) {
        // For example, COMPLETED and CONNECTED both become PeerState.CONNECTED.
        val state = newState.toPeerState()
        // A peer already removed stays out of the states.
        if (manager.peerConnections[peerId] === this) manager._peerStates.update { it + (peerId to state) }
    }

    override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState) {}

    override fun onSignalingChange(newState: PeerConnection.SignalingState) {}

    override fun onIceConnectionReceivingChange(receiving: Boolean) {}

    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {}

    override fun onAddStream(stream: MediaStream) {}

    override fun onRemoveStream(stream: MediaStream) {}

    override fun onDataChannel(dataChannel: DataChannel) {}

    override fun onRenegotiationNeeded() {}

    override fun onAddTrack(receiver: RtpReceiver, mediaStreams: Array<out MediaStream>) {
        val track = receiver.track()
        // Only video tracks are kept; a later video track from the same peer replaces the earlier
        // one in the map.
        if (track is VideoTrack) manager._participants.update { it + (peerId to track) }
    }

    /**
     * Steps of the Sdp observer chain: CREATE sets the created description, LOCAL publishes it,
     * REMOTE and REMOTE_OFFER flush queued candidates.
     */
    private companion object {
        const val CREATE = 0
        const val LOCAL = 1
        const val REMOTE = 2
        const val REMOTE_OFFER = 3
    }
}
