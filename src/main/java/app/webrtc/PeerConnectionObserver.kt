/*
 * Feeds WebRTC peer-connection callbacks into CallSession state. ICE candidates go to its
 * iceCandidates flow, ICE connection states are mapped to ConnectionState, and remote video tracks
 * are published or cleared. The first CONNECTED or COMPLETED state starts statsPollingLoop, as
 * does any such state after the previous polling job has ended. The remaining callbacks leave the
 * session untouched.
 */
package app.webrtc

import kotlinx.coroutines.launch
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.VideoTrack

internal class PeerConnectionObserver(private val session: CallSession) : PeerConnection.Observer {
    override fun onIceCandidate(candidate: IceCandidate) {
        // emit is a suspend call, so it is launched in the session scope rather than run inside
        // this non-suspending callback.
        session.scope.launch { session.iceCandidates.emit(candidate) }
    }

    override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) {
        state.toString()
        // Start the background job once ICE is connected, unless one is already running.
        if (state == PeerConnection.IceConnectionState.CONNECTED || state == PeerConnection.IceConnectionState.COMPLETED) {
            // A null job also counts as not running, so the first connection starts polling.
            if (session.job?.isActive != true) {
                session.job = session.scope.launch { statsPollingLoop(session) }
            }
        }
        // CONNECTED and COMPLETED both become ConnectionState.CONNECTED, so a later move from
        // CONNECTED to COMPLETED leaves the value unchanged.
        val mapped = when (state) {
            PeerConnection.IceConnectionState.CONNECTED,
            PeerConnection.IceConnectionState.COMPLETED -> ConnectionState.CONNECTED
            PeerConnection.IceConnectionState.FAILED -> ConnectionState.FAILED
            PeerConnection.IceConnectionState.NEW -> ConnectionState.NEW
            PeerConnection.IceConnectionState.CHECKING -> ConnectionState.CHECKING
            PeerConnection.IceConnectionState.DISCONNECTED -> ConnectionState.DISCONNECTED
            PeerConnection.IceConnectionState.CLOSED -> ConnectionState.CLOSED
        }
        session.connectionState.value = mapped
    }

    override fun onIceGatheringChange(state: PeerConnection.IceGatheringState) {
        state.toString()
    }

    override fun onSignalingChange(state: PeerConnection.SignalingState) {
        state.toString()
    }

    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {
    }

    override fun onAddStream(stream: MediaStream) {
        stream.id
        stream.videoTracks.size
    }

    override fun onRemoveStream(stream: MediaStream) {
        stream.id
        // Removing any stream clears the remote track, whichever stream it was.
        session.remoteVideoTrack.value = null
    }

    override fun onDataChannel(channel: DataChannel) {
        channel.label()
    }

    override fun onRenegotiationNeeded() {
    }

    override fun onAddTrack(receiver: RtpReceiver, streams: Array<out MediaStream>) {
        receiver.track()?.kind()
        val track = receiver.track()
        // Only video tracks are enabled and published; tracks of other kinds are ignored here.
        if (track is VideoTrack) {
            track.setEnabled(true)
            session.remoteVideoTrack.value = track
        }
    }

    override fun onIceConnectionReceivingChange(receiving: Boolean) {
    }
}
