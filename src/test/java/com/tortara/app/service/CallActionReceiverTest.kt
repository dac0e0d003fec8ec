package com.tortara.app.service

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tortara.app.ApplicationComponentImpl
import com.tortara.app.TypexApplication
import com.tortara.app.data.local.entity.ContactEntity
import com.tortara.app.data.remote.LocalHomeServer
import com.tortara.app.data.remote.api.AnonDirectoryApi
import com.tortara.app.data.remote.api.RendezvousApi
import com.tortara.app.data.remote.api.UserApi
import com.tortara.app.data.repository.AppUser
import com.tortara.app.data.repository.BASE
import com.tortara.app.data.repository.CallRepositoryImpl
import com.tortara.app.data.repository.await
import com.tortara.app.domain.model.AuthResult
import com.tortara.app.domain.model.CallSignal
import com.tortara.app.domain.model.CallStatus
import host.keystore.HostAndroidKeyStore
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/** The app as it starts: TypexApplication's component posts the incoming call, its receiver declines it. */
@RunWith(RobolectricTestRunner::class)
// The application is made on first use, after the test's key store is in place. Instrumenting the
// database factory lets Robolectric turn its System.loadLibrary("sqlcipher") into a no-op.
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(instrumentedPackages = ["com.tortara.app.data.local"])
class CallActionReceiverTest {
    private val app = run { HostAndroidKeyStore.install(); ApplicationProvider.getApplicationContext<TypexApplication>() }
    private val component = app.generatedComponent() as ApplicationComponentImpl
    private val server = LocalHomeServer(app, app.secureKeyStorage)
    private val scope = CoroutineScope(Dispatchers.IO)

    @After
    fun tearDown() {
        scope.cancel()
        component.webSocketClientProvider.get().disconnect()
        server.stop()
    }

    @Test
    fun declineActionOfTheIncomingCallNotificationRejectsTheCall() = runBlocking {
        // The home-server setting LocalHomeServer wrote, as the app's own HomeServer reads it.
        app.serverDirectory.servers = server.homeServer.directory.servers
        app.homeServer.homeDomain = "local.test"
        val me = (component.authRepositoryProvider.get().register("ben", "ben", "Correct-horse-9", false) as AuthResult.Success).data.user.id
        val calls = component.callRepositoryProvider.get()
        val messages = component.messageRepositoryProvider.get()

        val caller = AppUser(app, server, scope, "ann")
        val callerCalls = CallRepositoryImpl(caller.socket, caller.encryption, caller.storage, UserApi(caller.ktor, BASE),
            AnonDirectoryApi(caller.ktor, BASE), RendezvousApi(caller.ktor, BASE), NotificationHelper(caller.context, caller.settings),
            caller.db.userDao(), File(app.filesDir, "ann-calls.json").path, CallSoundManager(caller.context))
        caller.db.contactDao().insertContact(ContactEntity(me, "ben"))
        component.contactDaoProvider.get().insertContact(ContactEntity(caller.id, "ann"))
        val callerSignals = caller.collect(callerCalls.callSignals)
        caller.repo.connectWebSocket()
        messages.connectWebSocket()

        val callId = UUID.randomUUID().toString()
        callerCalls.initiateCall(me, false, callId).getOrThrow()
        callerCalls.sendOffer(callId, "v=0").getOrThrow()

        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val decline = await(caller, block = {
            messages.kickSync()
            notifications.allNotifications.flatMap { it.actions?.toList().orEmpty() }
                .firstOrNull { shadowOf(it.actionIntent).savedIntent.getStringExtra(CallActionReceiver.EXTRA_CALL_ID) == callId }
        })
        decline.actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()

        await(caller, block = { callerSignals.firstOrNull { it.callId == callId && it.type == CallSignal.Type.REJECT } })
        assertEquals(CallStatus.DECLINED, calls.getCallHistory().getOrThrow().first { it.id == callId }.status)
    }
}
