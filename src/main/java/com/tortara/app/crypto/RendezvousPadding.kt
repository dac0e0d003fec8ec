package com.tortara.app.crypto

/**
 * Pads a sealed payload to a size bucket so the relay sees only the bucket, not the length:
 * the payload, a '~' and '.' filler up to 512, 1024, 2048 … characters (then multiples of 64 KiB).
 */
object RendezvousPadding {

    private const val MARK = '~'
    private const val FILL = '.'

    fun pad(payload: String): String {
        val needed = payload.length + 1
        var bucket = 512
        while (bucket < needed && bucket < 65_536) bucket *= 2
        if (bucket < needed) bucket = (needed + 65_535) / 65_536 * 65_536
        return buildString(bucket) {
            append(payload)
            append(MARK)
            repeat(bucket - needed) { append(FILL) }
        }
    }

    /** The payload without its padding; a payload that carries none (or "") comes back as it is. */
    fun unpad(padded: String): String {
        val mark = padded.lastIndexOf(MARK)
        if (mark < 0) return padded
        for (i in mark + 1 until padded.length) if (padded[i] != FILL) return padded
        return padded.substring(0, mark)
    }
}
