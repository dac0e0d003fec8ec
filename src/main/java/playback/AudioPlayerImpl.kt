package playback

import android.content.Context
import android.media.MediaPlayer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.io.File
import java.io.IOException

/** Voice-message player: one message at a time; the state goes back to idle when playback ends or fails. */
class AudioPlayerImpl(context: Context) {
    private var player: MediaPlayer? = null
    private val _playerState = MutableStateFlow(PlaybackState())
    val playerState: StateFlow<PlaybackState> = _playerState.asStateFlow()

    /** Plays [file] from the start as [messageId], stopping whatever played before. A file that can't be read leaves the player idle. */
    fun play(file: File, messageId: String) {
        release()
        val p = MediaPlayer()
        // Without an error listener MediaPlayer reports an error through this listener as well.
        p.setOnCompletionListener { if (it === player) release() }
        try {
            p.setDataSource(file.absolutePath)
            p.prepare()
            p.start()
        } catch (e: IOException) {
            p.release()
            return
        }
        player = p
        _playerState.value = PlaybackState(messageId, isPlaying = true, durationMs = p.duration)
    }

    /** Pauses the current message, or resumes it when paused. */
    fun togglePlayPause() {
        val p = player ?: return
        if (p.isPlaying) p.pause() else p.start()
        _playerState.value = _playerState.value.copy(isPlaying = p.isPlaying)
    }

    fun seekTo(position: Long) {
        player?.seekTo(position.toInt())
    }

    private fun release() {
        player?.release()
        player = null
        _playerState.value = PlaybackState()
    }
}
