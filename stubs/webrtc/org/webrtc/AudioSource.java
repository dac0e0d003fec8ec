/* STAND-IN for org.webrtc (WebRTC's Java API, whose native library cannot load on the host): see PeerConnection.java. */
package org.webrtc;

public class AudioSource {
    AudioSource() {}

    public void dispose() {}
}
