package app.dispatch

import com.tortara.app.crypto.SecureKeyStorage
import okhttp3.Interceptor
import okhttp3.Response

/** Adds the stored session token as a bearer Authorization header; without one the request goes as it is. */
class StorageTokenInterceptor(private val secureKeyStorage: SecureKeyStorage) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = secureKeyStorage.getAuthToken()
        val request = chain.request()
        if (token.isNullOrEmpty()) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
    }
}
