/* STAND-IN for org.webrtc (WebRTC's Java API, whose native library cannot load on the host): see PeerConnection.java. */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Key/value constraints for createOffer/createAnswer ("IceRestart" is the one read). */
public class MediaConstraints {
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() { return key; }

        public String getValue() { return value; }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    boolean isTrue(String key) {
        for (KeyValuePair p : mandatory) if (p.key.equals(key) && "true".equals(p.value)) return true;
        for (KeyValuePair p : optional) if (p.key.equals(key) && "true".equals(p.value)) return true;
        return false;
    }
}
