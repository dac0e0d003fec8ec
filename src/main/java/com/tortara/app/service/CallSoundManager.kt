/*
 * Plays the audio cues of a call's life: ringback while dialling, busy, connected and ended tones,
 * and the incoming ring. Tones share one lazily built generator, and each new tone cuts off the
 * previous one. The incoming ring is cancelled by stopIncomingCallSound or by a delayed runnable
 * on the main looper. Synchronized methods keep the shared generator, ringtone and timer
 * consistent across threads. release frees the generator, and a later tone builds a fresh one.
 */
package com.tortara.app.service

import android.content.Context
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper

/**
 * Call tones on the platform's [ToneGenerator] (voice-call stream) and the incoming ring on the
 * default ringtone, which stops by itself after [INCOMING_RING_LIMIT_MS].
 */
class CallSoundManager(private val context: Context) : CallSounds {

    /**
     * Main-looper handler, so the 60-second auto-stop runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var toneGenerator: ToneGenerator? = null
    private var ringtone: Ringtone? = null
    /**
     * One shared Runnable, so removeCallbacks can cancel exactly the timer that
     * startIncomingCallSound posted.
     */
    private val stopIncoming = Runnable { stopIncomingCallSound() }

    /**
     * A durationMs of -1 plays until stopTone; stopping first lets each tone replace the one
     * before.
     */
    @Synchronized
    private fun tone(type: Int, durationMs: Int = -1) {
        // If building the generator throws, it stays null and the call plays nothing; the next
        // call tries again.
        val generator = toneGenerator
            ?: runCatching { ToneGenerator(AudioManager.STREAM_VOICE_CALL, TONE_VOLUME) }.getOrNull()?.also { toneGenerator = it }
            ?: return
        generator.stopTone()
        generator.startTone(type, durationMs)
    }

    @Synchronized
    private fun stopTone() {
        toneGenerator?.stopTone()
    }

    /**
     * Has no duration, so it rings back until stopRingbackTone.
     */
    override fun startRingbackTone() = tone(ToneGenerator.TONE_SUP_RINGTONE)

    override fun stopRingbackTone() = stopTone()

    override fun playBusyTone() = tone(ToneGenerator.TONE_SUP_BUSY, BUSY_MS)

    override fun playConnectedTone() = tone(ToneGenerator.TONE_PROP_ACK, SHORT_MS)

    override fun playCallEndedTone() = tone(ToneGenerator.TONE_PROP_PROMPT, SHORT_MS)

    @Synchronized
    override fun startIncomingCallSound() {
        // Stops any earlier ring and its pending timer, so a repeat call restarts the 60-second
        // limit instead of layering sounds.
        stopIncomingCallSound()
        // Falls back to the system default ringtone when the user has none set.
        val uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        ringtone = RingtoneManager.getRingtone(context, uri)?.apply {
            // Looping exists only from API 28; below that the ringtone plays once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) isLooping = true
            play()
        }
        // Stops the ring after 60000 ms if nobody stops it first.
        handler.postDelayed(stopIncoming, INCOMING_RING_LIMIT_MS)
    }

    @Synchronized
    override fun stopIncomingCallSound() {
        handler.removeCallbacks(stopIncoming)
        ringtone?.stop()
        ringtone = null
    }

    /**
     * Both calls are synchronized themselves, so this needs no lock of its own.
     */
    override fun stopAll() {
        stopTone()
        stopIncomingCallSound()
    }

    @Synchronized
    override fun release() {
        stopAll()
        // Frees the native generator; the null lets a later tone build a new one.
        toneGenerator?.release()
        toneGenerator = null
    }

    private companion object {
        /**
         * Volume on ToneGenerator's 0 to 100 scale.
         */
        const val TONE_VOLUME = 80
        const val BUSY_MS = 3_000
        const val SHORT_MS = 300
        const val INCOMING_RING_LIMIT_MS = 60_000L
    }
}
