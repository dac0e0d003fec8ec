/*
 * Works as a function object whose kind picks one step of Ktor client setup. Kinds 0 and 1
 * configure an OkHttp-based client config: each makes a new instance with kind 2 or 3 for the
 * engine block, then installs ContentNegotiation with a differently numbered plugin setup. Kind 2
 * and every other kind hand the shared OkHttpClient to the engine.
 */
package app.dispatch

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttpConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import okhttp3.OkHttpClient

class ClientConfigurator(
    @JvmField val source: OkHttpClient,
    @JvmField val kind: Int,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> {
            val config = arg as HttpClientConfig<OkHttpConfig>
            val engineSetup = ClientConfigurator(source, 2)
            // Chain the engine setup after the already configured one.
            config.engine { engineSetup(this) }
            config.install(ContentNegotiation, PluginSetupLambda(1))
            Unit
        }
        1 -> {
            val config = arg as HttpClientConfig<OkHttpConfig>
            val engineSetup = ClientConfigurator(source, 3)
            config.engine { engineSetup(this) }
            config.install(ContentNegotiation, PluginSetupLambda(0))
            Unit
        }
        2 -> {
            (arg as OkHttpConfig).preconfigured = source
            Unit
        }
        else -> {
            (arg as OkHttpConfig).preconfigured = source
            Unit
        }
    }
}
