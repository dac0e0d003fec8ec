/*
 * Checks voice message playback under Robolectric: a file written through MediaFileStore is played
 * by AudioPlayerImpl, and its playerState flow is compared with PlaybackState values.
 * ShadowMediaPlayer is told, before the player opens the file's path, either the duration to
 * report or the exception to throw. Completion is reached by advancing the main looper's clock,
 * not by real waiting.
 */
package playback

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // TypexApplication is not in the build yet
class VoiceMessageTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun recordedFilePlaysAsItsMessageThenCompletes() {
        val file = File(context.cacheDir, "voice_rec.m4a")
        val recorder = MediaFileStore(context)
        recorder.start(file)
        recorder.stop()
        // Robolectric's MediaRecorder writes nothing: the player is told how long the file plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(2000, 0))
        val player = AudioPlayerImpl(context)

        player.play(file, "m1")
        // Playing sets the message id, playing flag and the 2000 ms duration given above.
        assertEquals(PlaybackState("m1", isPlaying = true, durationMs = 2000), player.playerState.value)
        player.togglePlayPause()
        // The first toggle pauses and keeps message id and duration; the second resumes.
        assertEquals(PlaybackState("m1", isPlaying = false, durationMs = 2000), player.playerState.value)
        player.togglePlayPause()
        // 2100 ms passes the 2000 ms end, so completion resets the state to the default
        // PlaybackState.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals(PlaybackState(), player.playerState.value)
    }

    @Test
    fun fileThePlayerCannotReadLeavesItIdle() {
        val file = File(context.cacheDir, "broken.m4a")
        // The shadow throws this IOException when the player sets the file as its data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.absolutePath), IOException("not audio"))
        val player = AudioPlayerImpl(context)

        player.play(file, "m2")

        // After the failed open, the state is still the default PlaybackState.
        assertEquals(PlaybackState(), player.playerState.value)
    }
}
