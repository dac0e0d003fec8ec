/* STAND-IN for org.webrtc (WebRTC's Java API, whose native library cannot load on the host): see PeerConnection.java. */
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }

    @Override
    public String kind() { return "audio"; }
}
