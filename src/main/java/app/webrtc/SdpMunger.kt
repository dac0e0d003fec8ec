/*
 * Rewrites SDP text line by line, splitting on CRLF and rejoining with it. Because split keeps the
 * trailing empty element, a final CRLF survives. The two edits run in sequence on the same string:
 * video payload reordering first, then opus fmtp parameters. A new SessionDescription of the same
 * type is built only when the text actually changed.
 */
package app.webrtc

import org.webrtc.SessionDescription

/**
 * Правка SDP: переупорядочивание видеокодеков в пользу H264 и параметры opus.
 */
internal object SdpMunger {
    /**
     * При preferH264 ставит payload-типы H264 первыми в строке m=video,
     * при low4gMode задаёт для opus параметры cbr=1 и usedtx=0.
     * Если SDP не изменился, возвращается исходный объект.
     */
    internal fun mungeSdp(
        sdp: SessionDescription,
        preferH264: Boolean,
        low4gMode: Boolean,
    ): SessionDescription {
        var desc = sdp.description

        if (preferH264) {
            val lines = desc.split("\r\n").toMutableList()
            val mVideoIndex = lines.indexOfFirst { it.startsWith("m=video ") }
            if (mVideoIndex != -1) {
                // H264 payload types are collected from every rtpmap line in the SDP, but only the
                // first m=video line is reordered.
                val h264PayloadTypes =
                    lines
                        .mapNotNull { line ->
                            Regex("^a=rtpmap:(\\d+) H264/90000").find(line)?.groupValues?.get(1)
                        }

                if (h264PayloadTypes.isNotEmpty()) {
                    val parts = lines[mVideoIndex].split(" ")
                    // An m-line holds media, port and protocol before the payload list, so at
                    // least one payload type is required.
                    if (parts.size > 3) {
                        val header = parts.take(3)
                        val ptypes = parts.drop(3)
                        val h264Pt = ptypes.filter { it in h264PayloadTypes }
                        val others = ptypes.filter { it !in h264PayloadTypes }
                        // The relative order is kept inside each group: for example, with H264 on
                        // 102, "m=video 9 UDP/TLS/RTP/SAVPF 96 97 102" becomes "m=video 9
                        // UDP/TLS/RTP/SAVPF 102 96 97".
                        lines[mVideoIndex] = (header + h264Pt + others).joinToString(" ")
                        desc = lines.joinToString("\r\n")
                    }
                }
            }
        }

        if (low4gMode) {
            val lines = desc.split("\r\n").toMutableList()
            // Only the first opus/48000 rtpmap is used.
            val opusPt =
                lines
                    .firstNotNullOfOrNull { line ->
                        Regex("^a=rtpmap:(\\d+) opus/48000").find(line)?.groupValues?.get(1)
                    }
            if (opusPt != null) {
                val fmtpIdx = lines.indexOfFirst { it.startsWith("a=fmtp:$opusPt ") }
                if (fmtpIdx >= 0) {
                    // Existing parameters are kept and cbr and usedtx are overwritten or appended.
                    // For example, "minptime=10;useinbandfec=1" becomes "minptime=10;
                    // useinbandfec=1; cbr=1; usedtx=0".
                    lines[fmtpIdx] =
                        "a=fmtp:$opusPt " +
                            setFmtpParam(
                                setFmtpParam(lines[fmtpIdx].removePrefix("a=fmtp:$opusPt "), "cbr", "1"),
                                "usedtx",
                                "0",
                            )
                } else {
                    // With no fmtp line, a new one is inserted right after the opus rtpmap line;
                    // with no rtpmap line either, nothing is added.
                    val rtpmapIdx = lines.indexOfFirst { it.startsWith("a=rtpmap:$opusPt ") }
                    if (rtpmapIdx >= 0) {
                        lines.add(rtpmapIdx + 1, "a=fmtp:$opusPt cbr=1; usedtx=0")
                    }
                }
                desc = lines.joinToString("\r\n")
            }
        }

        // Identical text returns the original object.
        return if (desc == sdp.description) sdp else SessionDescription(sdp.type, desc)
    }

    /** Sets key=value in an fmtp parameter list ("a=1;b=2"), replacing a present key. */
    private fun setFmtpParam(params: String, key: String, value: String): String {
        // Blank segments are dropped and spaces are trimmed, so "a=1;;b=2 " becomes ["a=1","b=2"].
        // A key matches on the text before its first "=".
        val parts = params.split(";").map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()
        val index = parts.indexOfFirst { it.substringBefore("=") == key }
        if (index >= 0) parts[index] = "$key=$value" else parts.add("$key=$value")
        return parts.joinToString("; ")
    }
}
