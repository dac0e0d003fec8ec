package playback

/** What the voice-message player holds: the message it plays (null when idle), whether it is playing and its length in ms. */
data class PlaybackState(val messageId: String? = null, val isPlaying: Boolean = false, val durationMs: Int = 0)
