/* STAND-IN for org.webrtc (WebRTC's Java API, whose native library cannot load on the host): see PeerConnection.java. */
package org.webrtc.audio;

import java.nio.ByteBuffer;

/** Gets each recorded PCM buffer before it is sent (may change it in place). */
public interface AudioRecordDataCallback {
    void onAudioDataRecorded(int audioFormat, int channelCount, int sampleRate, ByteBuffer audioBuffer);
}
