/* STAND-IN for org.webrtc (WebRTC's Java API, whose native library cannot load on the host): see PeerConnection.java. */
package org.webrtc;

/** What a capturer reports to its video source. */
public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();
}
