package app.federation

import app.media.Base64Codec
import com.tortara.app.crypto.RustCore
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * Fetches the signed server list from the federation directory and caches it.
 *
 * Each endpoint serves `{ "payload_b64": <base64>, "sig": <base64> }`. The payload is
 * verified against the embedded Ed25519 public key and decodes to
 * `{"version": N, "servers": [...]}`; each server entry uses the keys domain, api, ws,
 * onion, mirrors, stun, turn, turn_username and turn_credential.
 * A list older than the cached version is ignored. Without a valid 32-byte public key
 * nothing is fetched and the result is false.
 */
suspend fun CoroutineScope.ServerListRefresher(directory: FederationRepository): Boolean {
    // 1) Decode the embedded public key.
    val raw = ""
    // Without a configured key no list can be verified, so nothing is fetched.
    if (raw.isBlank()) return false
    // Ed25519 public keys are exactly 32 bytes; bad base64 or any other length aborts.
    val pkBytes: ByteArray = runCatching { Base64Codec.decode(raw.trim()) }.getOrNull()
        ?.takeIf { it.size == 32 } ?: return false

    val client = directory.torAware.buildClient(directory.httpClient.value)
    // Comma-separated endpoints are tried in order, and the first verified list that is not older
    // than the cache wins.
    val endpoints = "${HomeServer.DEFAULT_SERVER_URL}/.well-known/servers.json".split(",").map { it.trim() }.filter { it.isNotEmpty() }

    for (endpoint in endpoints) {
        // A failed request moves on to the next endpoint instead of aborting.
        val envelopeJson = runCatching { directory.httpGet(client, endpoint) }.getOrNull() ?: continue

        // Parse the {payload_b64, sig} envelope.
        val signed = runCatching {
            val parsed = Json.parseToJsonElement(envelopeJson).jsonObject
            val payloadBytes = Base64Codec.decode(parsed["payload_b64"]!!.jsonPrimitive.content.trim())
            val sigBytes = Base64Codec.decode(parsed["sig"]!!.jsonPrimitive.content.trim())

            // The signature is checked over the raw payload bytes before any of them is parsed.
            if (!RustCore.ed25519Verify(pkBytes, payloadBytes, sigBytes)) return@runCatching null

            val payloadJson = String(payloadBytes, Charsets.UTF_8)
            val payload = Json.parseToJsonElement(payloadJson).jsonObject
            // A missing or non-numeric version counts as 0, so it passes only while the cached
            // version is 0 or lower.
            val version = payload["version"]?.jsonPrimitive?.longOrNull ?: 0L
            // A missing servers, domain or api key throws inside runCatching, and the whole
            // endpoint is skipped.
            val servers = payload["servers"]!!.jsonArray
                .map { serverEl ->
                    val obj = serverEl.jsonObject
                    val domain = obj["domain"]!!.jsonPrimitive.content
                    val api = obj["api"]!!.jsonPrimitive.content
                    val ws = obj["ws"]?.jsonPrimitive?.contentOrNull ?: ""
                    val onion = obj["onion"]?.jsonPrimitive?.contentOrNull ?: ""
                    val mirrors = FederationRepository.parseStringList(obj["mirrors"] as? JsonArray)
                    val stun = FederationRepository.parseStringList(obj["stun"] as? JsonArray)
                    val turn = FederationRepository.parseStringList(obj["turn"] as? JsonArray)
                    // A blank TURN username or credential is stored as null.
                    val turnUser = (obj["turn_username"]?.jsonPrimitive?.contentOrNull ?: "").ifBlank { null }
                    val turnPass = (obj["turn_credential"]?.jsonPrimitive?.contentOrNull ?: "").ifBlank { null }
                    FedServer(domain, api, ws, onion, mirrors, stun, turn, turnUser, turnPass)
                }
            Pair(version, servers)
        }.getOrNull() ?: continue

        val (version, servers) = signed
        // Only strictly older lists are rejected; an equal version still rewrites the cache.
        if (version < directory.version) {
            continue
        }

        // Persist the verified server list
        val serialized = JsonArray(servers.map { server ->
            buildJsonObject {
                put("domain", server.domain)
                put("api", server.api)
                put("ws", server.ws)
                put("onion", server.onion)
                put("mirrors", buildJsonArray { for (m in server.mirrors) add(m) })
                put("stun", buildJsonArray { for (s in server.stun) add(s) })
                put("turn", buildJsonArray { for (t in server.turn) add(t) })
                // Null TURN values are written as empty strings, which parse back to null.
                put("turn_username", server.turnUsername ?: "")
                put("turn_credential", server.turnCredential ?: "")
            }
        })
        // apply writes to disk asynchronously; the in-memory fields below are set without waiting
        // for it.
        directory.prefs.edit()
            .putLong("version", version)
            .putString("servers", serialized.toString())
            .apply()

        directory.servers = servers
        directory.version = version
        return true
    }
    // Every endpoint failed, could not be verified or was older than the cache.
    return false
}
