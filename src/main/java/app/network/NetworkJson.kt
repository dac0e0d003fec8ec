package app.network

import kotlinx.serialization.json.Json

/** The JSON settings of the app's Ktor clients: unknown keys are skipped, default values are sent. */
object NetworkJson {
    val instance: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
}
