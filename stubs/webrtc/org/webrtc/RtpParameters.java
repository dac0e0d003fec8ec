/* STAND-IN for org.webrtc (WebRTC's Java API, whose native library cannot load on the host): see PeerConnection.java. */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** A sender's encodings (one for video) and degradation preference. */
public class RtpParameters {
    public enum DegradationPreference { DISABLED, MAINTAIN_FRAMERATE, MAINTAIN_RESOLUTION, BALANCED }

    public static class Encoding {
        public boolean active = true;
        public Integer maxBitrateBps;
        public Integer minBitrateBps;
        public Integer maxFramerate;
    }

    public final List<Encoding> encodings = new ArrayList<>();
    public DegradationPreference degradationPreference = DegradationPreference.BALANCED;

    RtpParameters(boolean video) {
        if (video) encodings.add(new Encoding());
    }
}
