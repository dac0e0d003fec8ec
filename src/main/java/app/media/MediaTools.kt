/*
 * Copies a picked video into a new cache file through MediaExtractor and MediaMuxer. Every audio
 * and video track is selected and added to the muxer, then samples are copied one by one with
 * their times and key-frame flags until the extractor runs dry. Other tracks and the container
 * metadata are dropped. On failure, the partial file is deleted and the error is passed on.
 */
package app.media

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.UUID

/** Video handling for sending: copies a video's streams into a new file without its metadata. */
class MediaTools(private val context: Context) {

    /**
     * Copies the audio and video tracks of [uri] into a new file in the cache; the container's
     * metadata (location, dates, tags) is not copied. WebM stays WebM, anything else becomes MP4.
     */
    fun stripToTempFile(mimeType: String, uri: Uri): File {
        val webm = mimeType.equals("video/webm", ignoreCase = true)
        val out = File(context.cacheDir,
            "vid_${UUID.randomUUID().toString().replace("-", "").take(16)}" + if (webm) ".webm" else ".mp4")
        val extractor = MediaExtractor()
        var createdMuxer: MediaMuxer? = null
        try {
            val fd = context.contentResolver.openFileDescriptor(uri, "r") ?: throw IOException("Cannot open video")
            fd.use { extractor.setDataSource(it.fileDescriptor) }
            val muxer = MediaMuxer(out.path,
                if (webm) MediaMuxer.OutputFormat.MUXER_OUTPUT_WEBM else MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                .also { createdMuxer = it }
            // Maps each extractor track index to its muxer track index; -1 marks a skipped track.
            val trackMap = IntArray(extractor.trackCount) { -1 }
            // The buffer starts at 1 MiB (1 shl 20 = 1048576 bytes) and grows to the largest
            // KEY_MAX_INPUT_SIZE among the kept tracks, so any single sample fits.
            var bufferSize = 1 shl 20
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (!mime.startsWith("video/") && !mime.startsWith("audio/")) continue
                // The rotation is passed on as an orientation hint; MediaMuxer accepts it only
                // before start().
                if (mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_ROTATION)) {
                    muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION))
                }
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = maxOf(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
                }
                extractor.selectTrack(i)
                trackMap[i] = muxer.addTrack(format)
            }
            // Fails before start() when neither an audio nor a video track was found.
            if (trackMap.all { it < 0 }) throw IOException("No audio or video track")
            muxer.start()
            val buffer = ByteBuffer.allocate(bufferSize)
            val info = MediaCodec.BufferInfo()
            while (true) {
                val size = extractor.readSampleData(buffer, 0)
                if (size < 0) break
                // The extractor's sync flag becomes the muxer's key-frame flag.
                val flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) {
                    MediaCodec.BUFFER_FLAG_KEY_FRAME
                } else 0
                info.set(0, size, extractor.sampleTime, flags)
                // Only kept tracks were selected, so sampleTrackIndex always maps to a muxer track
                // here.
                muxer.writeSampleData(trackMap[extractor.sampleTrackIndex], buffer, info)
                extractor.advance()
            }
            muxer.stop()
            muxer.release()
            return out
        } catch (e: Throwable) {
            // The muxer is released if it was created, any error from release is ignored, and the
            // half-written file is deleted.
            runCatching { createdMuxer?.release() }
            out.delete()
            throw e
        } finally {
            // The extractor is released on success and on failure alike.
            extractor.release()
        }
    }
}
