package app.core

import app.webrtc.ConferenceManager
import org.webrtc.audio.AudioRecordDataCallback
import java.nio.ByteBuffer

/** Runs each recorded conference buffer through the manager's voice cloak at its volume. */
class AudioRecordCallback(private val manager: ConferenceManager) : AudioRecordDataCallback {
    override fun onAudioDataRecorded(audioFormat: Int, channelCount: Int, sampleRate: Int, audioBuffer: ByteBuffer) {
        manager.audioDelayLine.applyEcho(audioBuffer, channelCount, manager.volume)
    }
}
