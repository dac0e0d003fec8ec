/*
 * Starts an outgoing call. It marks the call dialing and asks the repository to initiate it. On
 * success it stores the returned id, starts local media, creates an SDP offer, switches to
 * ringing, and starts the ringback tone and ring timeout. On failure it records the error message.
 */
package app.call

import app.webrtc.SdpNegotiator

class CallInitiator(val call: CallManager) {
    suspend fun run() {
        call.callStateHolder.value = Dialing
        val r = call.callRepository.initiateCall(
            call.remoteUserId,
            call.videoEnabled,
            call.callId,
        )

        if (r.isSuccess) {
            call.callId = r.getOrNull()!!.id

            // The cleanup flag lets media start only once, so later runs skip straight to the
            // offer.
            val locked = call.cleanupFlag.get()
            val negotiator = call.mediaEngine as SdpNegotiator
            if (!locked) {
                if (call.videoEnabled) {
                    negotiator.session.startVideo(null, true)
                } else {
                    negotiator.session.startAudio()
                }
                call.cleanupFlag.set(true)
            }

            negotiator.createOffer()
            call.callStateHolder.value = Ringing

            call.soundManager.startRingbackTone()
            call.startRingTimeout()
        } else {
            call.callStateHolder.value =
                Failed(r.exceptionOrNull()?.message ?: "Failed to start call")
        }
    }
}
