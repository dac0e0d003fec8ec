/*
 * Checks the rendezvous proof-of-work solver and the bucket padding applied to rendezvous
 * payloads.
 */
package com.tortara.app.crypto

import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RendezvousTest {

    @Test
    fun powSolutionHasTheRequiredLeadingZeroBits() {
        val proof = RendezvousPow.solve("anon-blob-get", "blob-1", 12)
        assertNotNull(proof)
        // The hash input is the action, the id and the proof joined by colons. Twelve leading zero
        // bits means the whole first byte is zero and the high nibble of the second byte is zero.
        val hash = MessageDigest.getInstance("SHA-256").digest("anon-blob-get:blob-1:$proof".encodeToByteArray())
        assertEquals(0, hash[0].toInt())
        assertEquals(0, hash[1].toInt() and 0xf0)
    }

    @Test
    fun paddedPayloadFillsABucketAndUnpadsBack() {
        val payload = "eyJzZWFsZWQiOiJ4In0="
        val padded = RendezvousPadding.pad(payload)
        // A short payload pads to 512 characters, while one of 1500 characters pads to 2048.
        assertEquals(512, padded.length)
        assertEquals(payload, RendezvousPadding.unpad(padded))
        assertEquals(2048, RendezvousPadding.pad("a".repeat(1500)).length)
        assertEquals(payload, RendezvousPadding.unpad(payload)) // an unpadded payload passes through
        // Unpadding an empty string gives an empty result instead of throwing.
        assertTrue(RendezvousPadding.unpad("").isEmpty())
    }
}
