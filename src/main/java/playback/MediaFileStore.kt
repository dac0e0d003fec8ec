package playback

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File

/** Voice-message recorder: records the microphone as AAC into an MPEG-4 file. */
class MediaFileStore(private val context: Context) {
    private var recorder: MediaRecorder? = null

    /** Starts recording into [file]; a recording still running is dropped first. */
    fun start(file: File) {
        cancel()
        val r = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setOutputFile(file.absolutePath)
            r.prepare()
            r.start()
        } catch (e: Exception) {
            r.release()
            throw e
        }
        recorder = r
    }

    /** Ends the recording and closes the file; throws when nothing usable was recorded. */
    fun stop() {
        val r = recorder ?: return
        recorder = null
        try {
            r.stop()
        } finally {
            r.release()
        }
    }

    /** Ends the recording without caring whether the file is usable. */
    fun cancel() {
        val r = recorder ?: return
        recorder = null
        try {
            r.stop()
        } catch (_: RuntimeException) {
        } finally {
            r.release()
        }
    }
}
