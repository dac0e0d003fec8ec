package app.webrtc

/** State of the call's media connection (PeerConnectionObserver maps the ICE states onto it). */
enum class ConnectionState {
    NEW, CHECKING, CONNECTING, CONNECTED, DISCONNECTED, RECONNECTING, FAILED, TRANSPORT_FAILED, ERROR, CLOSED
}
