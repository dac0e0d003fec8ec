package webrtc

/** Media events of the call session that the call engine follows. */
sealed class MediaControlEvent {
    object RemoteVideoEnabled : MediaControlEvent()

    object RemoteVideoDisabled : MediaControlEvent()

    object Reset : MediaControlEvent()
}
