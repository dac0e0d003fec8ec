/*
 * Starts a BackendServer on a loopback port and points the app's federation settings at it, so
 * code that resolves the home server through HomeServer reaches this process. The preferences must
 * be committed before HomeServer and FederationRepository are built over the same context. The
 * post and register helpers call the server directly with a separate OkHttp client that has none
 * of the app's interceptors.
 */
package com.tortara.app.data.remote

import android.content.Context
import app.federation.FederationRepository
import app.federation.HomeServer
import app.tor.TorManager
import app.tor2.ProxiedClientProvider
import com.tortara.app.crypto.SecureKeyStorage
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import stubs.server.BackendServer

/** The backend stand-in on loopback, chosen as the app's home server through its settings (server list and home domain). */
class LocalHomeServer(private val context: Context, val storage: SecureKeyStorage) {
    private val backend = BackendServer()
    /**
     * start(0) lets the system pick a free port, and the returned port forms the base URL.
     */
    val base = "http://127.0.0.1:${backend.start(0)}"
    val http = OkHttpClient()
    val homeServer: HomeServer

    init {
        // Writes one server entry for the domain local.test, with its API base and a WebSocket URL
        // made by swapping http for ws and appending /ws.
        context.getSharedPreferences("typex_federation", Context.MODE_PRIVATE).edit()
            .putString("servers", """[{"domain":"local.test","api":"$base","ws":"${base.replace("http", "ws")}/ws"}]""")
            .commit()
        // Makes local.test the home domain, matching the entry above; commit makes both writes
        // visible before HomeServer is built.
        context.getSharedPreferences("typex_home_server", Context.MODE_PRIVATE).edit()
            .putString("home_domain", "local.test").commit()
        homeServer = HomeServer(context, FederationRepository(context, ProxiedClientProvider(TorManager(context, storage))))
    }

    fun post(path: String, body: String, token: String? = null): Pair<Int, String> {
        val request = Request.Builder().url(base + path).post(body.toRequestBody("application/json".toMediaType()))
        if (token != null) request.header("Authorization", "Bearer $token")
        // Returns the status code and body text; use closes the response, even when reading the
        // body throws.
        return http.newCall(request.build()).execute().use { it.code to it.body.string() }
    }

    /** Registers [nick] directly at the server; returns the {token, user} answer. */
    fun register(nick: String): JsonObject = Json.parseToJsonElement(post("/api/auth/register",
        """{"nicknameHash":"h-$nick","passwordHash":"pw","salt":"v2.00","nickname":"$nick","publicKey":"02${nick.toByteArray().joinToString("") { "%02x".format(it) }}",
           "x25519PublicKey":"eA==","dilithiumPublicKey":"ZDE="}""").second).jsonObject

    fun reports() = backend.reports()

    fun stop() = backend.stop()
}
