/*
 * Round-trips a full key set through KeyBackupManager's passphrase-protected export and import
 * between separate in-memory key stores. The exported text must carry the TYPEXKEY2: prefix. An
 * import with the wrong passphrase must fail without writing keys. An import with the right one
 * must restore the private keys, derive the public halves that were never saved, and carry the
 * user id across.
 */
package com.tortara.app.crypto

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // TypexApplication is not in the build yet
class KeyBackupManagerTest {

    @Test
    fun exportThenImportRestoresKeysAndIdentityOnlyWithThePassphrase() {
        // Only the Kyber and Dilithium public keys are saved here. The later assertions on the
        // secp256k1 and X25519 public keys therefore pass only if import derives them from the
        // private keys.
        val source = memoryKeyStore()
        val secp = Secp256k1.generateKeyPair()
        val x = X25519.generateKeyPair()
        val kyber = Kyber1024.generateKeyPair()
        val dilithium = Dilithium3.generateKeyPair()
        source.saveSecp256k1PrivateKey(secp.privateKey)
        source.saveX25519PrivateKey(x.privateKey) // public halves left out: import derives them
        source.saveKyberPrivateKey(kyber.privateKey.encoded)
        source.saveKyberPublicKey(kyber.publicKey.encoded)
        source.saveDilithiumPrivateKey(dilithium.privateKey.encoded)
        source.saveDilithiumPublicKey(dilithium.publicKey.encoded)
        source.saveUserId("user-1")
        val blob = KeyBackupManager(source).export("correct horse")
        assertTrue(blob.startsWith("TYPEXKEY2:"))

        // The failing import uses its own empty store, so any key written before the passphrase
        // check would show up as a non-null value.
        val wrong = memoryKeyStore()
        assertTrue(KeyBackupManager(wrong).import(blob, "wrong horse").isFailure)
        assertNull(wrong.secp256k1PrivateKey)

        val target = memoryKeyStore()
        // A fresh store is used again, so everything asserted below can only have come from the
        // backup text.
        assertTrue(KeyBackupManager(target).import(blob, "correct horse").isSuccess)
        assertArrayEquals(secp.privateKey, target.secp256k1PrivateKey)
        assertArrayEquals(secp.publicKey, target.secp256k1PublicKey)
        assertArrayEquals(x.publicKey, target.x25519PublicKey)
        assertArrayEquals(kyber.privateKey.encoded, target.kyberPrivateKey)
        assertArrayEquals(dilithium.publicKey.encoded, target.dilithiumPublicKey)
        assertEquals("user-1", target.userId)
    }
}
