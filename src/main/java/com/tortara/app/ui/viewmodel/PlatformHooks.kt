package com.tortara.app.ui.viewmodel

import app.call.WaitingCall

/** What CallManager asks of the platform around a call (audio routing, foreground service, screen). */
interface PlatformHooks {
    fun hideIpInCallsEnabled(): Boolean
    fun setupAudioForCall(video: Boolean)
    fun restoreAudioSettings()
    fun onPeerConnectionReady()
    fun onSessionCleanup()
    fun startCallForegroundService(callId: String, userId: String, video: Boolean, incoming: Boolean)
    fun stopCallForegroundService()
    fun switchToWaitingCall(waitingCall: WaitingCall)
}
