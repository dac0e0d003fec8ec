package app.webrtc

/** Connection state of one conference peer. */
enum class PeerState { NEW, CHECKING, CONNECTED, DISCONNECTED, FAILED, CLOSED }
