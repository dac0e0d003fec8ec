package com.tortara.app.service;

/**
 * Abstraction over call-sound playback (ringback, busy tone, "call ended" tone,
 * incoming-call sound).
 */
public interface CallSounds {

    /**
     * Only ringback and incoming sound have their own stop; other tones rely on stopAll.
     */
    void startRingbackTone();

    void stopRingbackTone();

    void playBusyTone();

    void playConnectedTone();

    void playCallEndedTone();

    void stopAll();

    void startIncomingCallSound();

    void stopIncomingCallSound();

    void release();
}
