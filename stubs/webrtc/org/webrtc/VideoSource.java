/* STAND-IN for org.webrtc (WebRTC's Java API, whose native library cannot load on the host): see PeerConnection.java. */
package org.webrtc;

/** Video source a capturer feeds; it records whether capture runs. */
public class VideoSource {
    private volatile boolean capturing;
    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) { capturing = success; }

        @Override
        public void onCapturerStopped() { capturing = false; }
    };

    VideoSource() {}

    public CapturerObserver getCapturerObserver() { return capturerObserver; }

    public void dispose() {}
}
