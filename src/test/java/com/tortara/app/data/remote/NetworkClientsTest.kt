/*
 * Exercises the app's network classes against a LocalHomeServer that shares the test's
 * SecureKeyStorage, and registers fresh users on it in each test. One test checks that
 * TokenAuthenticator answers a 401 with a single token refresh, and that a refused refresh marks
 * the session expired. One connects WebSocketClient, subscribes a rendezvous id and waits for a
 * pushed message. One searches a user by address through UserRepositoryImpl, with
 * HomeServerInterceptor sending API calls to the home server. tearDown stops the server after
 * every test.
 */
package com.tortara.app.data.remote

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.di.executors.ApiServiceFactory
import app.dispatch.ClientConfigurator
import app.federation.DomainResolver
import app.federation.FederationClient
import app.federation.HomeServerInterceptor
import app.federation.ServerPrefs
import app.tor.TokenAuthenticator
import app.tor.TokenRefreshPolicy
import app.tor.TorManager
import app.tor2.ProxiedClientProvider
import com.tortara.app.crypto.RendezvousPadding
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.data.AppSettings
import com.tortara.app.data.PlainPrefsKvStore
import com.tortara.app.data.local.TypexDatabaseFactory
import com.tortara.app.data.remote.api.AnonDirectoryApi
import com.tortara.app.data.remote.api.UserApi
import com.tortara.app.data.remote.websocket.RtConnectionState
import com.tortara.app.data.remote.websocket.WebSocketClient
import com.tortara.app.data.remote.websocket.WebSocketEvent
import com.tortara.app.data.repository.AvatarReader
import com.tortara.app.data.repository.UserRepositoryImpl
import host.keystore.HostAndroidKeyStore
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's network classes against the backend stand-in, chosen as home server through the settings. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, instrumentedPackages = ["com.tortara.app.data.local"])
class NetworkClientsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * install runs inside the same initialiser, so the host keystore exists before
     * SecureKeyStorage is built and before LocalHomeServer on the next line receives that storage.
     */
    private val storage = run { HostAndroidKeyStore.install(); SecureKeyStorage(context) }
    private val server = LocalHomeServer(context, storage)

    @After
    fun tearDown() = server.stop()

    /**
     * Reads the bearer token from a registration reply; a reply without a "token" key throws a
     * NullPointerException.
     */
    private fun token(account: kotlinx.serialization.json.JsonObject) = account["token"]!!.jsonPrimitive.content

    @Test
    fun a401IsAnsweredByOneRefreshAndARefusedRefreshExpiresTheSession() {
        val policy = TokenRefreshPolicy()
        // The authenticator gets its own plain OkHttpClient and the policy object whose
        // sessionExpired flag is asserted at the end of the test.
        val client = OkHttpClient.Builder().authenticator(TokenAuthenticator(storage, OkHttpClient(), policy)).build()
        // Every call sends the literal "Bearer stale" header whatever is in storage, so the first
        // attempt is expected to be refused and any success must come from the authenticator's
        // retry.
        fun me() = client.newCall(
            Request.Builder().url(server.base + "/api/users/me").header("Authorization", "Bearer stale").build(),
        ).execute()

        val stored = token(server.register("ann"))
        storage.saveAuthToken(stored)
        me().use { response ->
            assertEquals(200, response.code)
            // Counting the priorResponse chain gives 1 when exactly one refused response came
            // before the 200, meaning one refresh happened, not zero and not several.
            assertEquals(1, generateSequence(response.priorResponse) { it.priorResponse }.count())
        }
        // The successful refresh must have replaced the stored token with a different one.
        assertNotEquals(stored, storage.getAuthToken())

        // "revoked" was never issued by the server, so the refresh itself is refused and the
        // authenticator hands back the 401 and flags the session.
        storage.saveAuthToken("revoked")
        me().use { assertEquals(401, it.code) }
        assertTrue(policy.sessionExpired.value)
    }

    @Test
    fun webSocketClientAuthenticatesAndDeliversARendezvousMessageForASubscribedId() = runBlocking {
        storage.saveAuthToken(token(server.register("bea")))
        val ws = WebSocketClient(OkHttpClient(), storage, OkHttpClient(), AppSettings(PlainPrefsKvStore(context, "typex_settings")),
            server.homeServer, OkHttpClient())
        try {
            ws.connect()
            // Waits up to 10 s for connectionState to reach CONNECTED before anything is
            // subscribed; a timeout fails the test.
            withTimeout(10_000) { ws.connectionState.first { it == RtConnectionState.CONNECTED } }
            // UNDISPATCHED runs the collector on the current thread up to its first suspension, so
            // it is already listening on events before the first send and cannot miss the message.
            val pushed = async(Dispatchers.IO, CoroutineStart.UNDISPATCHED) {
                ws.events.first { it is WebSocketEvent.RendezvousMessage }
            }
            ws.sendRdvSub(listOf("rid-1"))
            withTimeout(20_000) {
                // Until the /rdv socket has subscribed, a send is only stored, so it is repeated.
                while (!pushed.isCompleted) {
                    server.post("/api/rendezvous/anon/send",
                        """{"rendezvous_id":"rid-1","sealed_payload":"${RendezvousPadding.pad("hello")}","pow":"0"}""")
                    delay(300)
                }
            }
            val event = pushed.await() as WebSocketEvent.RendezvousMessage
            // The rid and the unpadded payload are compared together in one list.
            assertEquals(listOf("rid-1", "hello"), listOf(event.rid, event.sealedPayload))
        } finally {
            // disconnect sits in finally, so the socket is closed even when a timeout or assertion
            // fails the test.
            ws.disconnect()
        }
    }

    @Test
    fun searchingAnAddressFindsTheSecondUserThroughTheHomeServer() = runBlocking {
        val bob = server.register("bob")["user"]!!.jsonObject
        // A second user is registered, so the search has more than one account to choose from and
        // the single-id result is meaningful.
        server.register("cat")
        // The Api classes are built on the default server URL; the interceptor sends them to the home server.
        val okHttp = OkHttpClient.Builder().addInterceptor(HomeServerInterceptor(server.homeServer)).build()
        val ktor = ApiServiceFactory.create(ClientConfigurator(okHttp, 0))
        val db = TypexDatabaseFactory.createEncrypted(context, TypexDatabaseFactory.generatePassphrase())
        val federation = DomainResolver(server.homeServer, FederationClient(ProxiedClientProvider(TorManager(context, storage))))
        // An AvatarReader with no avatars: it returns a null mime type and null bytes for every
        // ref.
        val avatars = object : AvatarReader {
            override fun mimeType(ref: String): String? = null
            override suspend fun readBytes(ref: String): ByteArray? = null
        }
        val users = UserRepositoryImpl(UserApi(ktor, "https://messenger.example"), AnonDirectoryApi(ktor, "https://messenger.example"),
            db.userDao(), storage, federation, ServerPrefs(PlainPrefsKvStore(context, "typex_peer_home")), avatars)
        try {
            // getOrThrow rethrows the failure if the search Result failed; the search must return
            // exactly bob's id, found by his quantAddress.
            val found = users.searchUsers(bob["quantAddress"]!!.jsonPrimitive.content).getOrThrow()
            assertEquals(listOf(bob["id"]!!.jsonPrimitive.content), found.map { it.id })
            // The search also stores the found user's nickname as a display name in
            // SecureKeyStorage.
            assertEquals("bob", storage.getUserDisplayName(found.single().id))
        } finally {
            // The encrypted database is closed in finally, whether or not the assertions pass.
            db.close()
        }
    }
}
