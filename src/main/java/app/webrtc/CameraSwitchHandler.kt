package app.webrtc

import org.webrtc.CameraVideoCapturer

/** Records which camera the conference's capturer switched to. */
class CameraSwitchHandler(private val manager: ConferenceManager) : CameraVideoCapturer.CameraSwitchHandler {
    override fun onCameraSwitchDone(isFrontCamera: Boolean) {
        manager.useFrontCamera = isFrontCamera
    }

    override fun onCameraSwitchError(errorDescription: String) {}
}
