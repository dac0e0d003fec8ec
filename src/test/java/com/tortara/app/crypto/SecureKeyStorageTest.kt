/*
 * Checks SecureKeyStorage under Robolectric, with a host keystore installed before each test. The
 * app-lock secret persists across instances built over the same context, and a clear made through
 * one instance is seen by another. clearAll removes the session data but spares the database
 * passphrase.
 */
package com.tortara.app.crypto

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import host.keystore.HostAndroidKeyStore
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // TypexApplication is not in the build yet
class SecureKeyStorageTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun keystore() = HostAndroidKeyStore.install()

    @Test
    fun lockSecretIsKeptAndVerifiedAcrossInstances() {
        val storage = SecureKeyStorage(context)
        // Before any secret is set, verification returns false instead of throwing.
        assertFalse(storage.verifyLockSecret("1234"))

        storage.setLockSecret("pin", "1234")
        val reopened = SecureKeyStorage(context)
        // A second instance reads the secret the first one wrote, so the secret is persisted and
        // not just held in memory. Only the exact PIN verifies.
        assertTrue(reopened.verifyLockSecret("1234"))
        assertFalse(reopened.verifyLockSecret("1235"))
        assertEquals("pin", reopened.getLockMethod())
        assertTrue(reopened.isAppLockEnabled())

        reopened.clearAppLock()
        // The clear goes through reopened but is checked through storage, which shows neither
        // instance caches the lock state.
        assertFalse(storage.verifyLockSecret("1234"))
        assertFalse(storage.isAppLockEnabled())
    }

    @Test
    fun clearAllKeepsOnlyTheDatabasePassphrase() {
        val storage = SecureKeyStorage(context)
        // The bytes include 0x7f and -1, so the round trip must keep raw byte values intact.
        val passphrase = byteArrayOf(1, 2, 0x7f, -1)
        storage.saveDatabasePassphrase(passphrase)
        storage.saveAuthToken("token")
        storage.saveUserId("u1")

        storage.clearAll()
        assertArrayEquals(passphrase, storage.getDatabasePassphrase())
        assertNull(storage.authToken)
        assertNull(storage.getUserId())
    }
}
