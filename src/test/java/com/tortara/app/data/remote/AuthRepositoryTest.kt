/*
 * Runs AuthRepositoryImpl against a LocalHomeServer on loopback through an OkHttp client with the
 * app's interceptors. A registration must store the returned token and upload the generated
 * secp256k1 public key. After the session is cleared, login with the same password must restore a
 * session for the same user id. A wrong password must give an error with code 401.
 */
package com.tortara.app.data.remote

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.di.executors.ApiServiceFactory
import app.dispatch.ClientConfigurator
import app.dispatch.StorageTokenInterceptor
import app.federation.HomeServerInterceptor
import com.tortara.app.crypto.MemoryKvStore
import com.tortara.app.crypto.RatchetStorageCommon
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.data.remote.api.AuthApi
import com.tortara.app.data.remote.api.UserApi
import com.tortara.app.data.repository.AuthRepositoryImpl
import com.tortara.app.data.repository.LocalDataWiper
import com.tortara.app.domain.model.AuthResult
import host.keystore.HostAndroidKeyStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** AuthRepositoryImpl against the backend stand-in, chosen as home server through the settings. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AuthRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Field initializers run in order, so the keystore is installed before SecureKeyStorage is
     * built, and both happen before the server that takes the storage.
     */
    private val storage = run { HostAndroidKeyStore.install(); SecureKeyStorage(context) }
    private val server = LocalHomeServer(context, storage)

    /**
     * Each test instance starts its own server, so it is stopped after every test.
     */
    @After
    fun tearDown() = server.stop()

    @Test
    fun registerStoresTheSessionAndUploadsTheKeysThenOnlyTheRightPasswordLogsIn() = runBlocking {
        // Interceptors run in the order added: HomeServerInterceptor first, then
        // StorageTokenInterceptor, which reads the token from the same storage the repository
        // writes.
        val okHttp = OkHttpClient.Builder().addInterceptor(HomeServerInterceptor(server.homeServer))
            .addInterceptor(StorageTokenInterceptor(storage)).build()
        val ktor = ApiServiceFactory.create(ClientConfigurator(okHttp, 0))
        // The base URL given to the APIs is not the loopback address, so requests reach the local
        // server only through the home-server interceptor.
        val repo = AuthRepositoryImpl(AuthApi(ktor, "https://messenger.example"), UserApi(ktor, "https://messenger.example"),
            storage, RatchetStorageCommon(MemoryKvStore()), object : LocalDataWiper {
                override suspend fun wipe() = Unit
            })

        // The display name has surrounding spaces, and registration must still succeed.
        val registered = repo.register(" Eve ", "eve", "Correct-horse-9", false) as AuthResult.Success
        assertEquals(registered.data.token, storage.getAuthToken())
        // The expected key is the stored secp256k1 public key in lowercase hex, the form in which
        // the server returns it for the user.
        val publicKey = storage.getSecp256k1PublicKey()!!.joinToString("") { "%02x".format(it) }
        assertEquals(publicKey, registered.data.user.publicKey)

        repo.clearSession()
        val loggedIn = repo.login("eve", "Correct-horse-9") as AuthResult.Success
        assertEquals(loggedIn.data.token, repo.authToken)
        assertEquals(registered.data.user.id, loggedIn.data.user.id)
        assertTrue(repo.isLoggedIn.first())

        assertEquals(401, (repo.login("eve", "wrong-horse-9") as AuthResult.Error).code)
    }
}
