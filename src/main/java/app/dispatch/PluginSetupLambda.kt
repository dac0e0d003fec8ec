package app.dispatch

import app.network.NetworkJson
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.serialization.kotlinx.json.json

/** ContentNegotiation setup of the Ktor clients: JSON with [NetworkJson.instance] (both kinds alike). */
class PluginSetupLambda(val kind: Int) : (ContentNegotiationConfig) -> Unit {
    override fun invoke(config: ContentNegotiationConfig) {
        config.json(NetworkJson.instance)
    }
}
