/* STAND-IN for org.webrtc (WebRTC's Java API, whose native library cannot load on the host): see PeerConnection.java. */
package org.webrtc;

public class DataChannel {
    private final String label;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() { return label; }
}
