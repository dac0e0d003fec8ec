/*
 * Converts values from WebRTC and Compose sources into the types a downstream FlowCollector
 * expects, with the conversion picked by a fixed integer mode. Each emit casts the value to its
 * mode's input type, converts it and forwards the result. Modes 5 and 6 may forward nothing, and
 * unrecognised modes pass values through unchanged. DelegatingFlow uses mode 0 to turn ICE
 * connection states into peer states.
 */
package app.webrtc

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Constraints
import coil.size.Dimension as DimensionSpec
import coil.size.Dimension.Pixels as FixedDimension
import coil.size.Size as SizeSpec
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.FlowCollector
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

class MappingCollector(
    val upstream: FlowCollector<Any?>,

    val mode: Int,
) : FlowCollector<Any?> {
    /**
     * A value whose type does not match the mode throws ClassCastException here rather than being
     * skipped.
     */
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> upstream.emit((value as PeerConnection.IceConnectionState).toPeerState())
            1 -> {
                val sessionDescription = value as SessionDescription
                val type = sessionDescription.type
                // Every type other than OFFER, including PRANSWER and ROLLBACK, becomes
                // SdpKind.ANSWER.
                val sdpType = if (type == SessionDescription.Type.OFFER) SdpKind.OFFER else SdpKind.ANSWER
                upstream.emit(CallSessionDescription(sdpType, sessionDescription.description))
            }
            2 -> {
                val iceCandidate = value as IceCandidate
                upstream.emit(LocalIceCandidate(iceCandidate.sdp, iceCandidate.sdpMid, iceCandidate.sdpMLineIndex))
            }
            3 -> {
                val peerSessionDescription = value as PeerSessionDescription
                val peerId = peerSessionDescription.peerId
                val sessionDescription2 = peerSessionDescription.description
                val type2 = sessionDescription2.type
                // isOffer follows the same rule: true only for OFFER, false for every other type.
                upstream.emit(
                    OutboundSdp(
                        peerId = peerId,
                        description = sessionDescription2.description,
                        isOffer = type2 == SessionDescription.Type.OFFER
                    )
                )
            }
            4 -> {
                val peerIceCandidate = value as PeerIceCandidate
                val peerId2 = peerIceCandidate.peerId
                val iceCandidate2 = peerIceCandidate.candidate
                upstream.emit(OutboundIce(peerId2, iceCandidate2.sdp, iceCandidate2.sdpMid, iceCandidate2.sdpMLineIndex))
            }
            5 -> {
                var sizeSpec: SizeSpec?
                val size = value as Size
                // An unspecified size is still emitted, as SizeSpec.ORIGINAL, not dropped.
                if (size == Size.Unspecified) {
                    sizeSpec = SizeSpec.ORIGINAL
                } else {
                    val signal = DimensionSpec.Undefined
                    // Both sides must be at least 0.5 or the size counts as empty and nothing is
                    // emitted. For example, 0.4 x 100 emits nothing, while 99.6 x 100 rounds to
                    // Pixels(100) x Pixels(100).
                    sizeSpec = if (size.width >= 0.5f && size.height >= 0.5f) {
                        val width = size.width
                        // An infinite side passes the 0.5 check and becomes Undefined, so Infinity
                        // x 200 gives Undefined x Pixels(200).
                        val dimension = if (width.isInfinite() || width.isNaN()) {
                            DimensionSpec.Undefined
                        } else {
                            FixedDimension(size.width.roundToInt())
                        }
                        val height = size.height
                        SizeSpec(
                            width = dimension,
                            height = if (height.isInfinite() || height.isNaN()) {
                                DimensionSpec.Undefined
                            } else {
                                FixedDimension(size.height.roundToInt())
                            }
                        )
                    } else null
                }
                sizeSpec?.also { upstream.emit(it) }
            }
            6 -> {
                val rawValue = value as Constraints
                val signal = DimensionSpec.Undefined
                // Constraints that report isZero emit nothing, matching the empty-size case of
                // mode 5.
                val result = if (rawValue.isZero) {
                    null
                } else {
                    // A bounded side takes its maximum and an unbounded side becomes Undefined, so
                    // maxWidth 300 with unbounded height gives Pixels(300) x Undefined.
                    val dim = if (rawValue.hasBoundedWidth) {
                        FixedDimension(rawValue.maxWidth)
                    } else {
                        DimensionSpec.Undefined
                    }
                    SizeSpec(
                        width = dim,
                        height = if (rawValue.hasBoundedHeight) {
                            FixedDimension(rawValue.maxHeight)
                        } else {
                            DimensionSpec.Undefined
                        }
                    )
                }
                result?.also { upstream.emit(it) }
            }
            else -> {
                // Unrecognised modes forward non-null values as they are and silently drop nulls.
                if (value != null) {
                    upstream.emit(value)
                }
            }
        }
    }
}
