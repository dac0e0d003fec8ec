package app.di.executors

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.engine.okhttp.OkHttpConfig
import java.io.Closeable
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Builds the app's Ktor clients on OkHttp, plus the two OkHttp helpers the federation actions use. */
object ApiServiceFactory {
    /** A Ktor client on the OkHttp engine, set up by [configure] (engine and plugins). */
    @JvmStatic
    fun create(configure: (HttpClientConfig<OkHttpConfig>) -> Any?): HttpClient =
        HttpClient(OkHttp) { configure(this) }

    /** Closes [closeable]; a failure while closing is added to [cause] when there is one. */
    @JvmStatic
    fun closeFinally(closeable: Closeable?, cause: Throwable?) {
        if (closeable == null) return
        if (cause == null) {
            closeable.close()
        } else {
            try {
                closeable.close()
            } catch (closeFailure: Throwable) {
                cause.addSuppressed(closeFailure)
            }
        }
    }

    @JvmStatic
    fun createBody(content: String, mediaType: MediaType?): RequestBody = content.toRequestBody(mediaType)
}
