package retry

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/** Sends a request again when the connection fails (IOException), up to [MAX_ATTEMPTS] tries in all. */
class RetryInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var attempt = 1
        while (true) {
            try {
                return chain.proceed(chain.request())
            } catch (e: IOException) {
                if (attempt >= MAX_ATTEMPTS || chain.call().isCanceled()) throw e
                attempt++
            }
        }
    }

    companion object {
        private const val MAX_ATTEMPTS = 3
    }
}
