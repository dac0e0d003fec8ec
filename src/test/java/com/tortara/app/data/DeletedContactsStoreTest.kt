/*
 * Checks that DeletedContactsStore moves ids from a plain legacy SharedPreferences set into its
 * own storage when it is built. It also checks that marks and unmarks persist across instances.
 */
package com.tortara.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import host.keystore.HostAndroidKeyStore
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // TypexApplication is not in the build yet
class DeletedContactsStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun keystore() = HostAndroidKeyStore.install()

    @Test
    fun legacyPlainIdsMoveToTheEncryptedStoreAndStayMarked() {
        val legacy = context.getSharedPreferences("typex_deleted_contacts", Context.MODE_PRIVATE)
        // commit writes synchronously, so the store built next sees the legacy set.
        legacy.edit().putStringSet("ids", setOf("u1")).commit()

        DeletedContactsStore(context)
        // Building the store alone triggers the migration and empties the legacy file.
        assertTrue(legacy.all.isEmpty())
        val reopened = DeletedContactsStore(context)
        assertTrue(reopened.isDeleted("u1"))

        reopened.unmarkDeleted("u1")
        reopened.markDeleted(" ")
        // A fresh instance sees the unmark, so it was persisted.
        assertFalse(DeletedContactsStore(context).isDeleted("u1"))
        // A blank id is not recorded by markDeleted.
        assertFalse(reopened.isDeleted(" "))
    }
}
