/* STAND-IN for org.webrtc (WebRTC's Java API, whose native library cannot load on the host): see PeerConnection.java. */
package org.webrtc.audio;

import android.content.Context;

/** The audio device module: holds its settings; nothing is recorded, so the callback gets no data. */
public class JavaAudioDeviceModule {
    public static class Builder {
        private boolean hardwareAec = true;
        private boolean hardwareNs = true;
        private AudioRecordDataCallback audioRecordDataCallback;

        public Builder setUseHardwareAcousticEchoCanceler(boolean use) {
            hardwareAec = use;
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean use) {
            hardwareNs = use;
            return this;
        }

        public Builder setAudioRecordDataCallback(AudioRecordDataCallback callback) {
            audioRecordDataCallback = callback;
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(audioRecordDataCallback);
        }
    }

    private final AudioRecordDataCallback audioRecordDataCallback;

    private JavaAudioDeviceModule(AudioRecordDataCallback callback) {
        this.audioRecordDataCallback = callback;
    }

    public static Builder builder(Context context) { return new Builder(); }

    public void release() {}
}
