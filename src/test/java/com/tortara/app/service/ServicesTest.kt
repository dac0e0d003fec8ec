package com.tortara.app.service

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.tor.ConnectingState
import app.tor.TorStatus
import app.tor.awaitTorPortsFree
import app.tor2.TorBinaryInstaller
import com.google.firebase.messaging.RemoteMessage
import com.tortara.app.ApplicationComponentImpl
import com.tortara.app.TypexApplication
import com.tortara.app.data.remote.LocalHomeServer
import com.tortara.app.data.remote.websocket.RtConnectionState
import host.keystore.HostAndroidKeyStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/** The services as TypexApplication's component injects them. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(instrumentedPackages = ["com.tortara.app.data.local"])
class ServicesTest {
    private val app = run { HostAndroidKeyStore.install(); ApplicationProvider.getApplicationContext<TypexApplication>() }
    private val component = app.generatedComponent() as ApplicationComponentImpl

    /** Runs the main looper until [done] holds. */
    private fun awaitMain(timeoutMs: Long = 30_000L, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100L)
        }
    }

    @Test
    fun pushStartsNetworkService() {
        Robolectric.buildService(TypexMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").addData("wake", "1").build())
        val started = shadowOf(app).allStartedServices.map { it.component?.className }
        assertTrue(started.toString(), NetworkService::class.java.name in started)
    }

    @Test
    fun networkServiceBringsTheWebsocketUpAgainstTheHomeServer() {
        val server = LocalHomeServer(app, app.secureKeyStorage)
        val socket = component.webSocketClientProvider.get()
        try {
            app.serverDirectory.servers = server.homeServer.directory.servers
            app.homeServer.homeDomain = "local.test"
            runBlocking { component.authRepositoryProvider.get().register("ann", "ann", "Correct-horse-9", false) }
            assertEquals(RtConnectionState.DISCONNECTED, socket.connectionState.value)

            val service = Robolectric.buildService(NetworkService::class.java).create().get()
            assertSame(socket, service.webSocketClient)
            assertEquals(NetworkService.NOTIFICATION_ID, shadowOf(service).lastForegroundNotificationId)
            awaitMain { socket.connectionState.value == RtConnectionState.CONNECTED }
        } finally {
            socket.disconnect()
            server.stop()
        }
    }

    @Test
    fun torStartRunsTorAndTorStopStopsItAndTheService() {
        System.setProperty(TorBinaryInstaller.TOR_BINARY_SETTING, "/usr/bin/tor")
        awaitTorPortsFree()
        val controller = Robolectric.buildService(TorService::class.java, Intent(TorService.ACTION_START)).create()
        val service = controller.get()
        val tor = service.torManager
        try {
            controller.startCommand(0, 1)
            assertEquals(TorService.NOTIFICATION_ID, shadowOf(service).lastForegroundNotificationId)
            // Offline, tor bootstraps no further than some progress; online it may connect.
            awaitMain(90_000L) { tor.status.value.let { it is ConnectingState || it is TorStatus.Connected || it is TorStatus.Error } }
            assertTrue(tor.status.value.toString(), tor.status.value !is TorStatus.Error)

            service.onStartCommand(Intent(TorService.ACTION_STOP), 0, 2)
            // Tor off (Stopped is Disabled): the service removes its notification and stops itself.
            awaitMain { shadowOf(service).isStoppedBySelf }
            assertEquals(TorStatus.Stopped, tor.status.value)
            assertTrue(shadowOf(service).isForegroundStopped)
        } finally {
            runBlocking { tor.stop().join() }
        }
    }
}
