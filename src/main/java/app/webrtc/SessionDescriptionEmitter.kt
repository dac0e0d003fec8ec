/*
 * When invoked, forwards the one SessionDescription it holds to the owner's descriptions and does
 * not use the scope it receives.
 */
package app.webrtc

import kotlinx.coroutines.CoroutineScope
import org.webrtc.SessionDescription

class SessionDescriptionEmitter(
    val owner: CallSession,
    val description: SessionDescription,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.descriptions.emit(description)
    }
}
