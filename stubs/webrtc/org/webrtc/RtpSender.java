/* STAND-IN for org.webrtc (WebRTC's Java API, whose native library cannot load on the host): see PeerConnection.java. */
package org.webrtc;

/** Sends one local track; holds its encoding parameters. */
public class RtpSender {
    private final MediaStreamTrack track;
    private RtpParameters parameters;

    RtpSender(MediaStreamTrack track) {
        this.track = track;
        this.parameters = new RtpParameters(track.kind().equals("video"));
    }

    public MediaStreamTrack track() { return track; }

    public RtpParameters getParameters() { return parameters; }

    public boolean setParameters(RtpParameters parameters) {
        this.parameters = parameters;
        return true;
    }
}
