package app.webrtc

/**
 * Аудио-эффект "клоакинг" через интерполированную линию задержки с двумя tap-точками:
 * - интерполяция нужна для дробного delay (phase инкрементируется на (1-a))
 * - две tap-точки со смещением в половину буфера (1024 сэмпла) микшируются
 *   с треугольными весами при плавном скольжении phase
 */
class AudioDelayLine {
    /**
     * 2048 samples of history. The two taps sit 1024 apart.
     */
    private val size = 2048
    private val buffer = FloatArray(size)
    private var writeIndex = 0
    private var phase = 0f

    /**
     * The buffer and phase carry over between calls, so one instance serves one audio stream.
     */
    @Synchronized
    fun applyEcho(
        audioBuffer: java.nio.ByteBuffer,
        channelCount: Int,
        amount: Float,
    ) {
        // An amount of 1 would mean no phase movement. Non-mono buffers pass through unchanged.
        if (amount == 1f || channelCount != 1) return
        val originalOrder = audioBuffer.order()
        // Treats the data as 16-bit little-endian PCM. The caller's byte order is restored at the
        // end.
        audioBuffer.order(java.nio.ByteOrder.LITTLE_ENDIAN)
        val shortBuf = audioBuffer.asShortBuffer()
        val count = shortBuf.remaining()
        // With amount 0.82, the delay grows 0.18 samples per sample, so each tap reads at 0.82
        // speed. One full sweep takes about 2048/0.18 ≈ 11378 samples.
        val feedback = 1f - amount
        for (i in 0 until count) {
            val input = shortBuf.get(i).toFloat()
            // Written before reading, so a zero delay returns the current sample.
            buffer[writeIndex] = input
            // Два крыла с фиксированным 50% смещением гарантируют плавное микширование
            phase = (phase + feedback).let { if (it >= size) it - size else it }
            if (phase < 0f) phase += size

            val p1 = phase
            val p2 = (phase + size / 2f).let { if (it >= size) it - size else it }

            // For p1 in 0..1024, w1 = p1/1024 and w2 = 1 − p1/1024, so the weights always sum to
            // 1. Each tap is silent where its delay wraps.
            val w1 = 1f - kotlin.math.abs(p1 / size * 2f - 1f)
            val w2 = 1f - kotlin.math.abs(p2 / size * 2f - 1f)

            val s1 = readInterpolated(p1)
            val s2 = readInterpolated(p2)
            val out = s1 * w1 + s2 * w2
            writeIndex = if (writeIndex + 1 >= size) 0 else writeIndex + 1
            // Clamps to the 16-bit range before narrowing.
            val clipped = when {
                out > Short.MAX_VALUE -> Short.MAX_VALUE
                out < Short.MIN_VALUE -> Short.MIN_VALUE
                else -> out.toInt()
            }
            shortBuf.put(i, clipped.toShort())
        }
        audioBuffer.order(originalOrder)
    }

    /**
     * The delay counts back from writeIndex, interpolating linearly with wrap-around. With
     * writeIndex 10 and delay 1.25, p is 8.75, giving 0.25·buffer[8] + 0.75·buffer[9].
     */
    private fun readInterpolated(delaySamples: Float): Float {
        var p = writeIndex - delaySamples
        while (p < 0) p += size
        while (p >= size) p -= size
        val i0 = p.toInt()
        val frac = p - i0
        val i1 = if (i0 + 1 >= size) 0 else i0 + 1
        return buffer[i0] * (1f - frac) + buffer[i1] * frac
    }
}
