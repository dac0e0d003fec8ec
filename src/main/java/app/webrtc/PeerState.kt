package app.webrtc

import org.webrtc.PeerConnection

/** Connection state of one conference peer. */
enum class PeerState { NEW, CHECKING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

/** The peer state an ICE connection state stands for. */
internal fun PeerConnection.IceConnectionState.toPeerState(): PeerState = when (this) {
    PeerConnection.IceConnectionState.NEW -> PeerState.NEW
    PeerConnection.IceConnectionState.CHECKING -> PeerState.CHECKING
    PeerConnection.IceConnectionState.CONNECTED,
    PeerConnection.IceConnectionState.COMPLETED -> PeerState.CONNECTED
    PeerConnection.IceConnectionState.DISCONNECTED -> PeerState.DISCONNECTED
    PeerConnection.IceConnectionState.FAILED -> PeerState.FAILED
    PeerConnection.IceConnectionState.CLOSED -> PeerState.CLOSED
}
