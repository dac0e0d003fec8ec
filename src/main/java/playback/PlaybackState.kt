package playback

/** What the voice-message player holds: the message it plays (null when idle) and whether it is playing. */
data class PlaybackState(val messageId: String? = null, val isPlaying: Boolean = false)
