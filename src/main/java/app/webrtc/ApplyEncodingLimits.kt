/*
 * Caps outgoing video encodings at 0.3 to 2 Mbps and 24 or 30 fps. It polls for the video sender
 * up to 15 times, 300 ms apart (at most 4.5 s), and changes nothing if none appears.
 */
package app.webrtc

import kotlinx.coroutines.delay
import org.webrtc.RtpParameters

internal suspend fun applyEncodingLimits(session: CallSession) {
    repeat(15) { attempt ->
        val sender = session.peerConnection?.senders?.firstOrNull { it.track()?.kind() == "video" }
        val parameters = sender?.parameters
        // An empty encodings list counts the same as no sender, so the loop waits and tries again.
        if (sender != null && parameters != null && parameters.encodings.isNotEmpty()) {
            runCatching {
                // The framerate cap is 24 when the session prefers a low framerate, otherwise 30.
                val minFps = if (session.prefersLowFramerate()) 24 else 30
                parameters.encodings.forEach { enc ->
                    enc.maxBitrateBps = 2_000_000
                    enc.minBitrateBps = 300_000
                    enc.maxFramerate = minFps
                }
                // Under bandwidth pressure, WebRTC lowers resolution rather than frame rate.
                parameters.degradationPreference = RtpParameters.DegradationPreference.MAINTAIN_FRAMERATE
                sender.setParameters(parameters)
                parameters.encodings.size
            }.onFailure {
                it.message
            }
            // Stops after the first usable sender even if applying the limits threw, so a failure
            // is never retried.
            return
        }
        delay(300)
    }
}
