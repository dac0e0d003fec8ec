package app.tor

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.tor2.TorBinaryInstaller
import com.tortara.app.crypto.SecureKeyStorage
import host.keystore.HostAndroidKeyStore
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The torrc's ports are fixed: wait while another run's tor still holds them. */
internal fun awaitTorPortsFree() {
    val deadline = System.currentTimeMillis() + 180_000L
    for (port in listOf(9050, 9051, 9061, 5400)) {
        while (runCatching { ServerSocket(port, 1, InetAddress.getLoopbackAddress()).close() }.isFailure) {
            check(System.currentTimeMillis() < deadline) { "port $port stays taken" }
            Thread.sleep(1_000L)
        }
    }
}

/**
 * TorManager against Debian's tor (installed by .ci/run) on loopback. Offline, tor answers on its
 * control port but does not finish bootstrapping; online it may reach Connected.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // TypexApplication is not in the build yet
class TorManagerTest {
    private var manager: TorManager? = null

    @After
    fun tearDown() = runBlocking {
        manager?.stop()?.join()
        Unit
    }

    private fun torChildren() = ProcessHandle.current().children()
        .filter { it.info().command().orElse("").endsWith("/tor") }
        .toArray { arrayOfNulls<ProcessHandle>(it) }
        .filterNotNull()

    @Test
    fun startsTorReadsVersionAndBootstrapAnswersNewnymAndStops() = runBlocking {
        HostAndroidKeyStore.install()
        System.setProperty(TorBinaryInstaller.TOR_BINARY_SETTING, "/usr/bin/tor")
        awaitTorPortsFree()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val tor = TorManager(context, SecureKeyStorage(context)).also { manager = it }

        tor.startConnecting()
        val reached = withTimeout(90_000L) {
            tor.status.first { it is ConnectingState || it is TorStatus.Connected || it is TorStatus.Error }
        }
        assertFalse(reached.toString(), reached is TorStatus.Error)
        val process = torChildren().single()
        // The version is read only after the cookie authenticated the control connection.
        assertTrue(tor.torVersion.value.orEmpty(), tor.torVersion.value.orEmpty().matches(Regex("\\d+\\.\\d+\\.\\d+.*")))
        assertTrue(tor.signalNewIdentity())

        tor.stop().join()
        assertFalse(process.isAlive)
        assertEquals(TorStatus.Stopped, tor.status.value)
    }
}
