/*
 * Suspend block, launched in a scope, that reports its message as an offer error for its session.
 */
package app.webrtc

import kotlinx.coroutines.CoroutineScope

class CreateFailureReporter(
    val owner: CallSession,
    val message: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        reportOfferError(owner, message)
    }
}
