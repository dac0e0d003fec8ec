/*
 * Turns one WebRTC stats report into per-interval video metrics and adapts the send bitrate. Each
 * call scans the report and keeps the last value seen for each metric. It computes deltas against
 * the Ref holders passed in, then overwrites those holders with the current totals. The holders
 * and counters are shared across calls, so good and bad sample counts build up over several
 * reports and trigger setBitrate changes on the session's peer.
 */
package app.webrtc

import kotlin.jvm.internal.Ref
import org.webrtc.RTCStatsCollectorCallback
import org.webrtc.RTCStatsReport

class StatsObserver(
    private val prevBytesSent: Ref.LongRef,
    private val prevBytesRecv: Ref.LongRef,
    private val prevFramesEncoded: Ref.DoubleRef,
    private val prevQpSum: Ref.DoubleRef,
    private val prevNackCount: Ref.DoubleRef,
    private val prevPliCount: Ref.DoubleRef,
    private val prevKeyFramesEncoded: Ref.DoubleRef,
    private val goodSamples: Ref.IntRef,
    private val badSamples: Ref.IntRef,
    private val reducedBitrate: Ref.BooleanRef,
    private val session: CallSession,
) : RTCStatsCollectorCallback {

    override fun onStatsDelivered(report: RTCStatsReport) {
        val codecById = mutableMapOf<String, String>()
        val candidateTypeById = mutableMapOf<String, String>()
        var selectedLocalCandidateId = ""
        var selectedRemoteCandidateId = ""
        var keyFramesEncoded = 0.0
        var pliCount = 0.0
        var nackCount = 0.0
        var qpSum = 0.0
        var framesEncoded = 0.0
        var bytesSent = 0L
        var bytesRecv = 0L
        // A value of -1 means the metric was not reported, and later checks such as fractionLost <
        // 0 rely on that.
        var fractionLost = -1.0
        var roundTripMs = -1.0
        var availableOutgoingBitrateKbps = -1.0

        // All entries are read in one pass. When several entries match, a later one overwrites an
        // earlier one's values instead of adding to them.
        for (sv in report.statsMap.values) {
            val m = sv.members
            when (sv.type) {
                "codec" -> {
                    val mimeType = m["mimeType"] as? String
                    if (mimeType != null) {
                        codecById[sv.id] = mimeType
                    }
                }
                "candidate-pair" -> {
                    // A pair counts as selected when it is nominated or in the succeeded state.
                    // Its outgoing bitrate becomes kbps, so 1500000 gives 1500.0, and a missing
                    // value gives -1000 / 1000 = -1.0.
                    val nominated = m["nominated"] == true
                    val state = m["state"] as? String
                    if (nominated || state == "succeeded") {
                        availableOutgoingBitrateKbps =
                            ((m["availableOutgoingBitrate"] as? Number)?.toDouble() ?: -1000.0) / 1000.0
                        selectedLocalCandidateId = m["localCandidateId"] as? String ?: ""
                        selectedRemoteCandidateId = m["remoteCandidateId"] as? String ?: ""
                    }
                }
                "local-candidate", "remote-candidate" -> {
                    val candidateType = m["candidateType"] as? String
                    if (candidateType != null) {
                        candidateTypeById[sv.id] = candidateType
                    }
                }
                "outbound-rtp" -> {
                    // For a non-video entry, continue moves on to the next stats entry.
                    if (m["kind"] != "video") continue
                    nackCount = (m["nackCount"] as? Number)?.toDouble() ?: 0.0
                    pliCount = (m["pliCount"] as? Number)?.toDouble() ?: 0.0
                    keyFramesEncoded = (m["keyFramesEncoded"] as? Number)?.toDouble() ?: 0.0
                    qpSum = (m["qpSum"] as? Number)?.toDouble() ?: 0.0
                    framesEncoded = (m["framesEncoded"] as? Number)?.toDouble() ?: 0.0
                    bytesSent = (m["bytesSent"] as? Number)?.toLong() ?: 0L
                }
                "inbound-rtp" -> {
                    if (m["kind"] != "video") continue
                    bytesRecv = (m["bytesReceived"] as? Number)?.toLong() ?: 0L
                }
                "remote-inbound-rtp" -> {
                    if (m["kind"] != "video") continue
                    fractionLost = (m["fractionLost"] as? Number)?.toDouble() ?: -1.0
                    // A missing roundTripTime becomes -0.001 * 1000 = -1.0, the same not-reported
                    // marker, while 0.045 s becomes 45.0 ms.
                    roundTripMs = ((m["roundTripTime"] as? Number)?.toDouble() ?: -0.001) * 1000.0
                }
                "media-source" -> {
                    if (m["kind"] != "video") continue
                }
            }
        }

        // Samples are taken every two seconds, hence the division by 2.
        val outBitrateKbps = ((bytesSent - prevBytesSent.element) * 8 / 1000) / 2
        // Byte deltas become integer kbps: 250000 more bytes gives 250000 * 8 / 1000 / 2 = 1000.
        // On the first call the previous totals are 0, so the whole running total counts.
        val inBitrateKbps = ((bytesRecv - prevBytesRecv.element) * 8 / 1000) / 2
        // Clamped at zero so a falling frame count cannot give a negative divisor, and no new
        // frames yields avgQp 0.0. For example, qpSum rising by 600 over 60 frames gives 10.0.
        val framesDelta = (framesEncoded - prevFramesEncoded.element).coerceAtLeast(0.0)
        // Average QP per frame encoded since the previous sample.
        val avgQp = if (framesDelta > 0.0) ((qpSum - prevQpSum.element) / framesDelta) else 0.0

        // The holders are updated on every call so that the next report's deltas start from these
        // totals.
        prevBytesSent.element = bytesSent
        prevBytesRecv.element = bytesRecv
        prevQpSum.element = qpSum
        prevFramesEncoded.element = framesEncoded
        prevNackCount.element = nackCount
        prevPliCount.element = pliCount
        prevKeyFramesEncoded.element = keyFramesEncoded

        // Maps the selected pair's candidate ids to their types, giving "" when no pair was
        // selected or the id is unknown.
        val selectedLocalType = candidateTypeById[selectedLocalCandidateId] ?: ""
        val selectedRemoteType = candidateTypeById[selectedRemoteCandidateId] ?: ""

        val fpsStr = String.format("%.0f", avgQp)
        val lossStr = if (fractionLost < 0.0) "-" else String.format("%.1f%%", fractionLost * 100.0)
        val sb = String.format("%.0f", roundTripMs)
        val availStr = String.format("%.0f", availableOutgoingBitrateKbps)

        // An avgQp above 40 with loss at most 2% or unreported adds a good sample and clears the
        // bad count. Three good samples while not reduced set the current rate to 300 kbps and the
        // max to 1000 kbps, with no min.
        if (avgQp > 40.0 && (fractionLost in 0.0..0.02 || fractionLost < 0.0)) {
            goodSamples.element++
            badSamples.element = 0
            if (goodSamples.element >= 3 && !reducedBitrate.element) {
                session.peer?.setBitrate(null, 300 * 1000, 1000 * 1000)
                reducedBitrate.element = true
                goodSamples.element = 0
            }
        } else if (avgQp < 25.0) {
            goodSamples.element = 0
            badSamples.element++
            if (badSamples.element >= 5 && reducedBitrate.element) {
                session.peer?.setBitrate(null, 800 * 1000, 2000 * 1000)
                reducedBitrate.element = false
                badSamples.element = 0
            }
        } else {
            // Any other sample, such as avgQp from 25 to 40 or avgQp above 40 with loss over 2%,
            // takes one off each count. A run interrupted this way loses one step instead of
            // restarting.
            if (goodSamples.element > 0) goodSamples.element--
            if (badSamples.element > 0) badSamples.element--
        }
    }
}
