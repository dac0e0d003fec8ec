/*
 * Rejects a waiting call by its id and ignores any failure.
 */
package app.call

class RejectCallRetry(
    val call: CallManager,
    val request: WaitingCall,
) {
    suspend fun run() {
        runCatching {
            call.callRepository.rejectCall(request.callId)
        }
    }
}
