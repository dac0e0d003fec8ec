/*
 * Checks franking between two AmfManagers with separate in-memory stores. A frank alice makes over
 * a message verifies for bob only with alice's public key and the same message bytes.
 */
package com.tortara.app.crypto.amf

import com.tortara.app.crypto.memoryKeyStore
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // TypexApplication is not in the build yet
class AmfManagerTest {

    @Test
    fun frankingVerifiesForTheSenderOnlyAndOnlyOverTheSentMessage() {
        val alice = AmfManager(memoryKeyStore())
        val bob = AmfManager(memoryKeyStore())
        val seed = ByteArray(32) { 7 }
        val message = "meet at noon".toByteArray()
        val alicePub = alice.myAmfPublicKey()
        assertArrayEquals(alicePub, alice.myAmfPublicKey()) // generated once, then kept

        // frank returns a nullable result; here it is expected to succeed once the key pair
        // exists.
        val f = alice.frank(seed, message)!!
        assertTrue(bob.verify(seed, alicePub, message, f.commit, f.frankKey, f.sig))
        // Changing the message or passing bob's own public key makes verify return false instead
        // of throwing.
        assertFalse(bob.verify(seed, alicePub, "meet at one".toByteArray(), f.commit, f.frankKey, f.sig))
        assertFalse(bob.verify(seed, bob.myAmfPublicKey(), message, f.commit, f.frankKey, f.sig))
    }
}
