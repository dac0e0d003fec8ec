/*
 * Polls stats repeatedly: run hands a fresh StatsObserver to getStats every 2000 ms. All observers
 * share the same Ref holders, so deltas and bitrate counters carry over from one report to the
 * next.
 */
package app.webrtc

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class StatsPollingLoop(
    private val session: CallSession,
) {
    suspend fun run(scope: CoroutineScope) {
        // These are created once per run, so a new run starts from zero totals, cleared counters
        // and reducedBitrate false.
        val prevBytesSent = Ref.LongRef()
        val prevBytesRecv = Ref.LongRef()
        val prevQpSum = Ref.DoubleRef()
        val prevFramesEncoded = Ref.DoubleRef()
        val prevNackCount = Ref.DoubleRef()
        val prevPliCount = Ref.DoubleRef()
        val prevKeyFramesEncoded = Ref.DoubleRef()
        val goodSamples = Ref.IntRef()
        val badSamples = Ref.IntRef()
        val reducedBitrate = Ref.BooleanRef()

        while (scope.isActive) {
            // The loop ends when the scope is no longer active or the session has no peer.
            val pc = session.peer ?: break
            pc.getStats(
                StatsObserver(
                    prevBytesSent, prevBytesRecv,
                    prevFramesEncoded, prevQpSum,
                    prevNackCount, prevPliCount, prevKeyFramesEncoded,
                    goodSamples, badSamples, reducedBitrate,
                    session,
                )
            )
            // delay suspends cancellably, so cancellation during the wait also ends the loop.
            delay(2000)
        }
    }
}

/** Polls the peer connection's stats every 2 s while ICE stays connected (PeerConnectionObserver). */
internal suspend fun statsPollingLoop(session: CallSession) = coroutineScope { StatsPollingLoop(session).run(this) }
