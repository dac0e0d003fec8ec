/*
 * Registers an account with a bare OkHttp call to a freshly started BackendServer, then calls
 * AuthApi through a Ktor client built on an OkHttp chain with user-agent, retry and
 * StorageTokenInterceptor interceptors. The test first expects a 401 before any token is saved. It
 * then saves the token from the registration reply and expects the current user to come back with
 * the registered id. HostAndroidKeyStore.install has to run before SecureKeyStorage is
 * constructed.
 */
package com.tortara.app.data.remote

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.di.executors.ApiServiceFactory
import app.dispatch.ClientConfigurator
import app.dispatch.StorageTokenInterceptor
import com.tortara.app.UserAgentInterceptor
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.data.remote.api.AuthApi
import host.keystore.HostAndroidKeyStore
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retry.RetryInterceptor
import stubs.server.BackendServer

/** The logged-in Ktor client (OkHttp engine, JSON, stored bearer token) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LoggedInClientTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val backend = BackendServer()
    /**
     * The server is started inside the field initialiser, so each test instance gets its own
     * running server, and tearDown stops it again; the URL uses the port that start returns.
     */
    private val base = "http://127.0.0.1:${backend.start(0)}"

    @After
    fun tearDown() = backend.stop()

    @Test
    fun requestsCarryTheStoredTokenAndDecodeTheUser() = runBlocking {
        HostAndroidKeyStore.install()
        val storage = SecureKeyStorage(context)
        val body = """{"nicknameHash":"h","passwordHash":"p","salt":"v2.00","nickname":"dan","publicKey":"02ab","x25519PublicKey":"eA=="}"""
        val registered = OkHttpClient().newCall(Request.Builder().url("$base/api/auth/register")
            .post(body.toRequestBody("application/json".toMediaType())).build()).execute().use { Json.parseToJsonElement(it.body.string()).jsonObject }
        val okHttp = OkHttpClient.Builder().addInterceptor(UserAgentInterceptor()).addInterceptor(RetryInterceptor())
            .addInterceptor(StorageTokenInterceptor(storage)).build()
        val api = AuthApi(ApiServiceFactory.create(ClientConfigurator(okHttp, 1)), base)

        // Nothing has been saved to storage yet, so the request is expected to be refused; the
        // same api object is reused after the save, so the token has to be read from storage per
        // request, not captured when the client was built.
        assertEquals(401, api.getCurrentUser().code())
        storage.saveAuthToken(registered["token"]!!.jsonPrimitive.content)
        val me = api.getCurrentUser()
        // The decoded body's id must equal the id nested under "user" in the registration reply;
        // body() being null fails the test with a NullPointerException.
        assertEquals(registered["user"]!!.jsonObject["id"]!!.jsonPrimitive.content, me.body()!!.id)
    }
}
