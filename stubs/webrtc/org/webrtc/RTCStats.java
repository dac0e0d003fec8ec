/* STAND-IN for org.webrtc (WebRTC's Java API, whose native library cannot load on the host): see PeerConnection.java. */
package org.webrtc;

import java.util.Map;

/** One entry of a stats report. */
public class RTCStats {
    private final String id;
    private final String type;
    private final Map<String, Object> members;

    RTCStats(String id, String type, Map<String, Object> members) {
        this.id = id;
        this.type = type;
        this.members = members;
    }

    public String getId() { return id; }

    public String getType() { return type; }

    public Map<String, Object> getMembers() { return members; }
}
