/* STAND-IN for org.webrtc (WebRTC's Java API, whose native library cannot load on the host): see PeerConnection.java. */
package org.webrtc;

import android.content.Context;
import org.webrtc.audio.JavaAudioDeviceModule;

/** Makes peer connections, sources and tracks. */
public class PeerConnectionFactory {
    public static class InitializationOptions {
        public static class Builder {
            private boolean internalTracer;

            public Builder setEnableInternalTracer(boolean enable) {
                internalTracer = enable;
                return this;
            }

            public InitializationOptions createInitializationOptions() { return new InitializationOptions(); }
        }

        public static Builder builder(Context context) { return new Builder(); }
    }

    public static class Builder {
        /**
         * These setters ignore their argument in this stub, unlike WebRTC, which builds the
         * factory with the given module and codec factories.
         */
        public Builder setAudioDeviceModule(JavaAudioDeviceModule audioDeviceModule) { return this; }

        public Builder setVideoEncoderFactory(DefaultVideoEncoderFactory factory) { return this; }

        public Builder setVideoDecoderFactory(DefaultVideoDecoderFactory factory) { return this; }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
            return new PeerConnectionFactory();
        }
    }

    private static volatile boolean initialized;

    /**
     * Here this only sets the flag and ignores the options; WebRTC's initialize also loads its
     * native library.
     */
    public static void initialize(InitializationOptions options) { initialized = true; }

    public static Builder builder() { return new Builder(); }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer) {
        return new PeerConnection(configuration, observer);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) { return new AudioSource(); }

    public AudioTrack createAudioTrack(String id, AudioSource source) { return new AudioTrack(id); }

    public VideoSource createVideoSource(boolean isScreencast) { return new VideoSource(); }

    public VideoTrack createVideoTrack(String id, VideoSource source) { return new VideoTrack(id); }
}
