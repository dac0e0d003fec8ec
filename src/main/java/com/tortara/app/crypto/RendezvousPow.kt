package com.tortara.app.crypto

import java.security.MessageDigest

/**
 * Hashcash proof of work for the anonymous endpoints: the proof is the decimal counter n for which
 * SHA-256("<scope>:<payload>:<n>") starts with [bits] zero bits.
 */
object RendezvousPow {

    /** The proof, or null when [bits] is out of range or no counter is found within the budget. */
    fun solve(scope: String, payload: String, bits: Int): String? {
        if (bits !in 0..32) return null
        val digest = MessageDigest.getInstance("SHA-256")
        val prefix = "$scope:$payload:".encodeToByteArray()
        val budget = 1L shl (bits + 8)
        for (n in 0 until budget) {
            digest.update(prefix)
            val hash = digest.digest(n.toString().encodeToByteArray())
            if (leadingZeroBits(hash) >= bits) return n.toString()
        }
        return null
    }

    private fun leadingZeroBits(hash: ByteArray): Int {
        var count = 0
        for (b in hash) {
            val v = b.toInt() and 0xff
            if (v == 0) { count += 8; continue }
            return count + Integer.numberOfLeadingZeros(v) - 24
        }
        return count
    }
}
