/*
 * Checks that SdpMunger, called with two true flags, moves H264 to the front of the video m-line
 * and rewrites the Opus fmtp parameters.
 */
package app.webrtc

import org.junit.Assert.assertEquals
import org.junit.Test
import org.webrtc.SessionDescription

class SdpMungerTest {
    @Test
    fun putsH264FirstAndSetsOpusCbrKeepingTheOtherParameters() {
        val sdp = listOf(
            "m=audio 9 UDP/TLS/RTP/SAVPF 111",
            "a=rtpmap:111 opus/48000/2",
            "a=fmtp:111 minptime=10;usedtx=1",
            "m=video 9 UDP/TLS/RTP/SAVPF 96 97 102",
            "a=rtpmap:96 VP8/90000",
            "a=rtpmap:102 H264/90000",
        ).joinToString("\r\n")

        val lines = SdpMunger.mungeSdp(SessionDescription(SessionDescription.Type.OFFER, sdp), true, true)
            .description.split("\r\n")

        // usedtx flips from 1 to 0, cbr=1 is appended and minptime survives; parameters come back
        // separated by a semicolon and a space.
        assertEquals("a=fmtp:111 minptime=10; usedtx=0; cbr=1", lines[2])
        // Payload type 102, mapped to H264, moves first while 96 and 97 keep their order; 97 has
        // no rtpmap line and is still kept.
        assertEquals("m=video 9 UDP/TLS/RTP/SAVPF 102 96 97", lines[3])
    }
}
