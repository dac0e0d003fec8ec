/*
 * Checks that, under Robolectric with no store service available, billing settles on the
 * unavailable ready state.
 */
package app.billing

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tortara.app.crypto.AndroidSecureKvStore
import com.tortara.app.licensing.LicenseApiClient
import com.tortara.app.licensing.LicenseManager
import host.keystore.HostAndroidKeyStore
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // TypexApplication is not in the build yet
class BillingManagerTest {
    @Test
    fun withoutAStoreNothingIsOffered() {
        // The keystore install runs before any secure store is constructed.
        HostAndroidKeyStore.install()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val client = HttpClient(OkHttp)
        val licence = LicenseManager(LicenseApiClient(client, client), AndroidSecureKvStore(context, "typex_license")) { "" }
        val billing = BillingManager(context, licence)
        // Idling the main looper runs every task posted to the main thread, so a state change
        // posted there has landed before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(UnavailableState, billing.readyStateFlow.value)
        client.close()
    }
}
