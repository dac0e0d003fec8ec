/*
 * STAND-IN for org.webrtc (WebRTC's Java API). The real classes call a native library built for
 * Android, which cannot load on the host (Robolectric), so stubs/webrtc/org/webrtc holds a plain Java
 * replacement with only the classes and members the app calls. No media flows. What it does:
 * - createOffer/createAnswer write SDP text (one m-section per local track kind, an answer mirrors the
 *   offer's m-sections; opus, VP8 and H264; an ice-ufrag/ice-pwd pair, new on an "IceRestart" offer
 *   and in the answer to it);
 * - setLocalDescription/setRemoteDescription follow the signaling states (STABLE, HAVE_LOCAL_OFFER,
 *   HAVE_REMOTE_OFFER); once a local description with a new ufrag is set, one host (or, with
 *   IceTransportsType.RELAY, relay) candidate on loopback goes out through Observer.onIceCandidate;
 *   a remote description whose m-section sends media hands the observer a remote track (onAddTrack);
 * - when both descriptions are applied (STABLE) and a remote candidate for the remote ufrag arrived,
 *   the ICE connection state goes CHECKING then CONNECTED (again after each ICE restart).
 * Callbacks run in order on one thread per connection, as the real library's signaling thread.
 */
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) { return new Builder(url); }

        public static class Builder {
            private final String url;
            private String username = "";
            private String password = "";

            private Builder(String url) { this.url = url; }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() { return new IceServer(List.of(url), username, password); }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;

        public RTCConfiguration(List<IceServer> iceServers) { this.iceServers = iceServers; }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onIceConnectionReceivingChange(boolean receiving) {}

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        default void onIceCandidatesRemoved(IceCandidate[] candidates) {}

        default void onAddStream(MediaStream stream) {}

        default void onRemoveStream(MediaStream stream) {}

        default void onDataChannel(DataChannel dataChannel) {}

        default void onRenegotiationNeeded() {}

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}
    }

    private static final AtomicInteger PORTS = new AtomicInteger(50000);
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern UFRAG = Pattern.compile("(?m)^a=ice-ufrag:(\\S+)");
    private static final Pattern CANDIDATE_UFRAG = Pattern.compile("ufrag (\\S+)");

    private final RTCConfiguration configuration;
    private final Observer observer;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "webrtc-signaling");
        t.setDaemon(true);
        return t;
    });
    /**
     * The port comes from a process-wide counter starting at 50000 and only appears in the
     * candidate text. No socket is bound, unlike the real library, which gathers on actual network
     * interfaces.
     */
    private final int port = PORTS.getAndIncrement();
    private final long sessionId = Math.abs(RANDOM.nextLong() >> 2);
    private final List<RtpSender> senders = new ArrayList<>();
    /** mid → kind, in m-line order; shared by offers and answers once negotiated. */
    private final Map<String, String> sections = new LinkedHashMap<>();
    private final Map<String, RtpReceiver> receivers = new LinkedHashMap<>();
    private final Set<String> remoteCandidateUfrags = new HashSet<>();

    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceState = IceConnectionState.NEW;
    private volatile boolean closed;
    private SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private String iceUfrag = randomToken(4);
    private String icePwd = randomToken(22);
    private String gatheredUfrag;
    private String remoteUfrag;
    private String connectedPair;
    private int sdpVersion;
    private Integer bitrateMin;
    private Integer bitrateMax;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.configuration = configuration;
        this.observer = observer;
    }

    public SignalingState signalingState() { return signalingState; }

    public List<RtpSender> getSenders() {
        synchronized (senders) {
            return new ArrayList<>(senders);
        }
    }

    /**
     * Unlike the real library, adding a track here never fires onRenegotiationNeeded and ignores
     * the stream ids. The sender only changes which kinds later offers and answers mark as
     * sending.
     */
    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        RtpSender sender = new RtpSender(track);
        synchronized (senders) {
            senders.add(sender);
        }
        return sender;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        run(() -> {
            if (constraints.isTrue("IceRestart")) {
                iceUfrag = randomToken(4);
                icePwd = randomToken(22);
            }
            for (String kind : senderKinds()) {
                if (!sections.containsValue(kind)) sections.put(String.valueOf(sections.size()), kind);
            }
            StringBuilder sdp = header();
            for (Map.Entry<String, String> s : sections.entrySet()) {
                String direction = senderKinds().contains(s.getValue()) ? "sendrecv" : "recvonly";
                section(sdp, s.getKey(), s.getValue(), direction, "actpass");
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        run(() -> {
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer called in wrong state: " + signalingState);
                return;
            }
            StringBuilder sdp = header();
            Map<String, String> remoteDirections = directions(remoteDescription.description);
            for (Map.Entry<String, String> s : sections.entrySet()) {
                boolean send = senderKinds().contains(s.getValue());
                String remote = remoteDirections.getOrDefault(s.getKey(), "sendrecv");
                boolean receive = remote.equals("sendrecv") || remote.equals("sendonly");
                boolean remoteReceives = remote.equals("sendrecv") || remote.equals("recvonly");
                String direction = send && remoteReceives
                    ? (receive ? "sendrecv" : "sendonly")
                    : (receive ? "recvonly" : "inactive");
                section(sdp, s.getKey(), s.getValue(), direction, "active");
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp.toString()));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        run(() -> {
            SignalingState next = next(sdp.type, SignalingState.HAVE_LOCAL_OFFER, SignalingState.HAVE_REMOTE_OFFER);
            if (next == null) {
                sdpObserver.onSetFailure("Failed to set local " + sdp.type + " sdp: Called in wrong state: " + signalingState);
                return;
            }
            localDescription = sdp;
            setSignaling(next);
            sdpObserver.onSetSuccess();
            String ufrag = ufrag(sdp.description);
            if (ufrag != null && !ufrag.equals(gatheredUfrag) && !sections.isEmpty()) gather(ufrag);
            checkConnected();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        run(() -> {
            SignalingState next = next(sdp.type, SignalingState.HAVE_REMOTE_OFFER, SignalingState.HAVE_LOCAL_OFFER);
            String ufrag = ufrag(sdp.description);
            if (next == null || ufrag == null) {
                sdpObserver.onSetFailure("Failed to set remote " + sdp.type + " sdp: "
                    + (ufrag == null ? "no ice-ufrag" : "Called in wrong state: " + signalingState));
                return;
            }
            if (remoteUfrag != null && !remoteUfrag.equals(ufrag) && sdp.type == SessionDescription.Type.OFFER) {
                // The peer restarts ICE: the answer to it restarts ours too.
                iceUfrag = randomToken(4);
                icePwd = randomToken(22);
            }
            remoteUfrag = ufrag;
            remoteDescription = sdp;
            Map<String, String> kinds = kinds(sdp.description);
            if (sdp.type == SessionDescription.Type.OFFER) {
                for (Map.Entry<String, String> s : kinds.entrySet()) sections.putIfAbsent(s.getKey(), s.getValue());
            }
            setSignaling(next);
            sdpObserver.onSetSuccess();
            Map<String, String> directions = directions(sdp.description);
            for (Map.Entry<String, String> s : kinds.entrySet()) {
                String direction = directions.get(s.getKey());
                boolean sends = "sendrecv".equals(direction) || "sendonly".equals(direction);
                if (sends && !receivers.containsKey(s.getKey())) {
                    String id = "remote-" + s.getValue() + s.getKey();
                    MediaStreamTrack track = s.getValue().equals("video") ? new VideoTrack(id) : new AudioTrack(id);
                    // Every remote track gets the stream id remote-stream in this stub, whatever
                    // msid lines the remote SDP carries, while the real library takes stream ids
                    // from the SDP.
                    MediaStream stream = new MediaStream("remote-stream");
                    if (track instanceof VideoTrack) stream.videoTracks.add((VideoTrack) track);
                    else stream.audioTracks.add((AudioTrack) track);
                    RtpReceiver receiver = new RtpReceiver(track);
                    receivers.put(s.getKey(), receiver);
                    observer.onAddTrack(receiver, new MediaStream[] {stream});
                }
            }
            checkConnected();
        });
    }

    /** Takes a remote candidate; false before a remote description is set or after close. */
    public boolean addIceCandidate(IceCandidate candidate) {
        // Returns true as soon as the work is queued, before the candidate is looked at. Only its
        // ufrag is read, so malformed candidate text is accepted, unlike the real library, which
        // rejects candidates it cannot parse.
        if (closed || remoteDescription == null || candidate.sdp == null) return false;
        run(() -> {
            Matcher m = CANDIDATE_UFRAG.matcher(candidate.sdp);
            remoteCandidateUfrags.add(m.find() ? m.group(1) : remoteUfrag);
            checkConnected();
        });
        return true;
    }

    /**
     * The report holds only three entries: candidate pair CP, plus one local and one remote
     * candidate keyed by ufrag. The real library also reports transports, codecs and RTP streams.
     */
    public void getStats(RTCStatsCollectorCallback callback) {
        run(() -> {
            Map<String, RTCStats> stats = new LinkedHashMap<>();
            boolean connected = iceState == IceConnectionState.CONNECTED;
            Map<String, Object> pair = new LinkedHashMap<>();
            pair.put("state", connected ? "succeeded" : "waiting");
            pair.put("nominated", connected);
            pair.put("localCandidateId", "L" + gatheredUfrag);
            pair.put("remoteCandidateId", "R" + remoteUfrag);
            if (bitrateMax != null) pair.put("availableOutgoingBitrate", (double) bitrateMax);
            stats.put("CP", new RTCStats("CP", "candidate-pair", pair));
            stats.put("L" + gatheredUfrag, new RTCStats("L" + gatheredUfrag, "local-candidate", Map.of("candidateType", candidateType())));
            stats.put("R" + remoteUfrag, new RTCStats("R" + remoteUfrag, "remote-candidate", Map.of("candidateType", candidateType())));
            callback.onStatsDelivered(new RTCStatsReport(stats));
        });
    }

    /**
     * Only recorded in this stub: min and current are ignored, and max only shows up as
     * availableOutgoingBitrate in getStats. The real library applies these limits to the send
     * bitrate.
     */
    public boolean setBitrate(Integer min, Integer current, Integer max) {
        bitrateMin = min;
        bitrateMax = max;
        return true;
    }

    /** Ends the connection: no more callbacks (as in the real library, close fires no events). */
    public void close() {
        closed = true;
        signalingState = SignalingState.CLOSED;
        iceState = IceConnectionState.CLOSED;
        thread.shutdown();
    }

    public void dispose() { close(); }

    private void run(Runnable task) {
        if (closed) return;
        try {
            thread.execute(() -> {
                if (!closed) task.run();
            });
        } catch (java.util.concurrent.RejectedExecutionException ignored) {
            // closed meanwhile
        }
    }

    private SignalingState next(SessionDescription.Type type, SignalingState onOffer, SignalingState answerFrom) {
        if (type == SessionDescription.Type.OFFER && signalingState == SignalingState.STABLE) return onOffer;
        if (type == SessionDescription.Type.ANSWER && signalingState == answerFrom) return SignalingState.STABLE;
        return null;
    }

    private void setSignaling(SignalingState state) {
        if (signalingState == state) return;
        signalingState = state;
        observer.onSignalingChange(state);
    }

    private void gather(String ufrag) {
        gatheredUfrag = ufrag;
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        String mid = sections.keySet().iterator().next();
        String type = candidateType();
        // One candidate, with a fixed priority, the mid of the first m-section and sdpMLineIndex
        // 0, is sent synchronously between GATHERING and COMPLETE. The real library gathers
        // asynchronously per network interface and may send many.
        observer.onIceCandidate(new IceCandidate(mid, 0, "candidate:1 1 udp " + (type.equals("host") ? 2122260223 : 41885439)
            + " 127.0.0.1 " + port + " typ " + type + (type.equals("host") ? "" : " raddr 0.0.0.0 rport 0")
            + " generation 0 ufrag " + ufrag + " network-id 1"));
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    private void checkConnected() {
        if (signalingState != SignalingState.STABLE || localDescription == null || remoteDescription == null) return;
        if (!remoteCandidateUfrags.contains(remoteUfrag) || gatheredUfrag == null) return;
        String pair = gatheredUfrag + ":" + remoteUfrag;
        if (pair.equals(connectedPair)) return;
        connectedPair = pair;
        // Both states fire back to back without connectivity checks. This stub never reports
        // COMPLETED, FAILED or DISCONNECTED, nor onIceConnectionReceivingChange, which the real
        // library does as check and consent results change.
        iceState = IceConnectionState.CHECKING;
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        iceState = IceConnectionState.CONNECTED;
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
    }

    /**
     * NONE and NOHOST still yield a host candidate here, whereas in the real library NONE gathers
     * no candidates and NOHOST gathers none of type host.
     */
    private String candidateType() {
        return configuration.iceTransportsType == IceTransportsType.RELAY ? "relay" : "host";
    }

    private Set<String> senderKinds() {
        Set<String> kinds = new HashSet<>();
        for (RtpSender s : getSenders()) kinds.add(s.track().kind());
        return kinds;
    }

    private StringBuilder header() {
        StringBuilder sdp = new StringBuilder();
        line(sdp, "v=0");
        line(sdp, "o=- " + sessionId + " " + (++sdpVersion) + " IN IP4 127.0.0.1");
        line(sdp, "s=-");
        line(sdp, "t=0 0");
        if (!sections.isEmpty()) line(sdp, "a=group:BUNDLE " + String.join(" ", sections.keySet()));
        line(sdp, "a=msid-semantic: WMS local-stream");
        return sdp;
    }

    private void section(StringBuilder sdp, String mid, String kind, String direction, String setup) {
        boolean audio = kind.equals("audio");
        line(sdp, "m=" + kind + " 9 UDP/TLS/RTP/SAVPF " + (audio ? "111" : "96 102"));
        line(sdp, "c=IN IP4 0.0.0.0");
        line(sdp, "a=ice-ufrag:" + iceUfrag);
        line(sdp, "a=ice-pwd:" + icePwd);
        line(sdp, "a=setup:" + setup);
        line(sdp, "a=mid:" + mid);
        line(sdp, "a=" + direction);
        line(sdp, "a=rtcp-mux");
        if (audio) {
            line(sdp, "a=rtpmap:111 opus/48000/2");
            line(sdp, "a=fmtp:111 minptime=10;useinbandfec=1");
        } else {
            line(sdp, "a=rtpmap:96 VP8/90000");
            line(sdp, "a=rtpmap:102 H264/90000");
            line(sdp, "a=fmtp:102 level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f");
        }
    }

    private static void line(StringBuilder sdp, String line) {
        sdp.append(line).append("\r\n");
    }

    private static String ufrag(String sdp) {
        Matcher m = UFRAG.matcher(sdp == null ? "" : sdp);
        return m.find() ? m.group(1) : null;
    }

    /** mid → kind of each m-section. */
    private static Map<String, String> kinds(String sdp) {
        Map<String, String> out = new LinkedHashMap<>();
        String kind = null;
        for (String l : sdp.split("\r?\n")) {
            if (l.startsWith("m=")) kind = l.substring(2, l.indexOf(' ') < 0 ? l.length() : l.indexOf(' '));
            else if (l.startsWith("a=mid:") && kind != null) out.put(l.substring(6).trim(), kind);
        }
        return out;
    }

    /** mid → direction attribute of each m-section. */
    private static Map<String, String> directions(String sdp) {
        Map<String, String> out = new LinkedHashMap<>();
        String mid = null;
        String direction = "sendrecv";
        for (String l : (sdp + "\r\nm=").split("\r?\n")) {
            if (l.startsWith("m=")) {
                if (mid != null) out.put(mid, direction);
                mid = null;
                direction = "sendrecv";
            } else if (l.startsWith("a=mid:")) {
                mid = l.substring(6).trim();
            } else if (l.equals("a=sendrecv") || l.equals("a=sendonly") || l.equals("a=recvonly") || l.equals("a=inactive")) {
                direction = l.substring(2);
            }
        }
        return out;
    }

    private static String randomToken(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }
}
