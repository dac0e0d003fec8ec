// Stand-in for the app's backend server, which can't be had here: REST (auth, users, anonymous
// directory, rendezvous mailbox, blobs, WebRTC ICE, federation) and the two websockets (main and
// /rdv), holding its state in memory. It plays the host's part: test scope only, no app classes.
// Start: see README, "Stand-ins".
package stubs.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.UUID

/** Starts [module] on loopback at [port] (0: any free port); returns the server and its bound port. */
internal fun startOnLoopback(port: Int, module: Application.() -> Unit): Pair<EmbeddedServer<*, *>, Int> {
    val server = embeddedServer(CIO, port = port, host = "127.0.0.1", module = module).start(wait = false)
    return server to runBlocking { server.engine.resolvedConnectors().first().port }
}

/** Port from the first argument, else the system property, else the environment variable, else [default]. */
internal fun portSetting(args: Array<String>, property: String, env: String, default: Int): Int =
    args.firstOrNull()?.toIntOrNull() ?: System.getProperty(property)?.toIntOrNull()
        ?: System.getenv(env)?.toIntOrNull() ?: default

/** Comma-separated list setting (system property, else environment variable). */
private fun listSetting(property: String, env: String): List<String> =
    (System.getProperty(property) ?: System.getenv(env)).orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }

class BackendServer(
    private val stun: List<String> = emptyList(),
    private val turn: List<String> = emptyList(),
    private val turnUsername: String? = null,
    private val turnCredential: String? = null,
) {
    private class Account(
        val id: String, val nicknameHash: String, val passwordHash: String, val salt: String,
        var nickname: String, var publicKey: String, var x25519PublicKey: String,
        var kyberPublicKey: String?, var dilithiumPublicKey: String?,
        val encryptedKeyBackup: String?, val cryptoVersion: String, val quantAddress: String,
    ) {
        var username = nickname
        var firstName: String? = null
        var lastName: String? = null
        var bio: String? = null
        var avatar: String? = null
        var keyBindingSig: String? = null
        var inboxVerifyPub: String? = null
        var lastSeen: String? = null
        val createdAt: String = Instant.now().toString()
    }

    /** A main-socket connection; [visible] follows the client's presence frames. */
    private class Conn(val session: DefaultWebSocketServerSession) {
        var userId: String? = null
        var visible = true
    }

    private class Item(val seq: Long, val payload: String, val kind: String)

    private val lock = Any()
    private val accounts = HashMap<String, Account>()
    private val tokens = HashMap<String, String>() // token -> account id
    private val conns = HashSet<Conn>() // authenticated main sockets
    private val rdvSubs = HashMap<DefaultWebSocketServerSession, Set<String>>()
    private val mailboxes = HashMap<String, MutableList<Item>>()
    private val wake = HashMap<String, Pair<String, String>>() // rid -> (token_blind, fcm_token)
    private val blobs = HashMap<String, String>()
    private val reports = ArrayList<JsonObject>()
    private val random = SecureRandom()
    private var server: EmbeddedServer<*, *>? = null

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val port = BackendServer(
                stun = listSetting("stub.ice.stun", "STUB_ICE_STUN"),
                turn = listSetting("stub.ice.turn", "STUB_ICE_TURN"),
                turnUsername = System.getProperty("stub.ice.turn.username") ?: System.getenv("STUB_ICE_TURN_USERNAME"),
                turnCredential = System.getProperty("stub.ice.turn.credential") ?: System.getenv("STUB_ICE_TURN_CREDENTIAL"),
            ).start(portSetting(args, "stub.backend.port", "STUB_BACKEND_PORT", 8080))
            println("backend stand-in on http://127.0.0.1:$port (websockets ws://127.0.0.1:$port/ws and /ws/rdv)")
            Thread.currentThread().join()
        }
    }

    /** Listens on 127.0.0.1:[port] (0: any free port) and returns the bound port. */
    fun start(port: Int): Int {
        val (s, bound) = startOnLoopback(port) { module() }
        server = s
        return bound
    }

    /** The reports received so far, each with the reporter's id and the path it came by. */
    fun reports(): List<JsonObject> = synchronized(lock) { reports.toList() }

    fun stop() {
        server?.stop(100, 1000)
    }

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
    private fun sha256Hex(s: String) = hex(MessageDigest.getInstance("SHA-256").digest(s.toByteArray()))
    private fun newToken(accountId: String): String =
        hex(ByteArray(32).also(random::nextBytes)).also { tokens[it] = accountId }

    private fun isOnline(id: String) = conns.any { it.userId == id && it.visible }

    /** UserDto (own profile or federation lookup) or AnonUserDto (directory) JSON. */
    private fun Account.json(anon: Boolean, withBackup: Boolean = false) = buildJsonObject {
        put("id", id)
        put("username", username)
        if (!anon) put("email", null as String?)
        put("firstName", firstName)
        put("lastName", lastName)
        put("nickname", nickname)
        put("avatar", avatar)
        put("bio", bio)
        put("publicKey", publicKey)
        put("x25519PublicKey", x25519PublicKey)
        put("kyberPublicKey", kyberPublicKey)
        put("dilithiumPublicKey", dilithiumPublicKey)
        put("keyBindingSig", keyBindingSig)
        if (anon) put("cryptoVersion", cryptoVersion)
        put("isOnline", isOnline(id))
        put("lastSeen", lastSeen)
        put("createdAt", createdAt)
        put("quantAddress", quantAddress)
        if (!anon) put("encryptedKeyBackup", if (withBackup) encryptedKeyBackup else null)
    }

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content

    private suspend fun ApplicationCall.body(): JsonObject =
        runCatching { Json.parseToJsonElement(receiveText()).jsonObject }.getOrDefault(JsonObject(emptyMap()))

    private suspend fun ApplicationCall.json(el: JsonElement, status: HttpStatusCode = HttpStatusCode.OK) =
        respondText(el.toString(), ContentType.Application.Json, status)

    private suspend fun ApplicationCall.fail(status: HttpStatusCode, text: String) = respondText(text, status = status)

    /** The account of the `Authorization: Bearer` token, or null after answering 401. */
    private suspend fun ApplicationCall.me(): Account? {
        val token = request.headers["Authorization"]?.removePrefix("Bearer ")?.trim()
        val account = synchronized(lock) { token?.let { tokens[it] }?.let { accounts[it] } }
        if (account == null) fail(HttpStatusCode.Unauthorized, "unauthorized")
        return account
    }

    private fun Application.module() {
        install(WebSockets)
        routing {
            get("/") { call.respondText("ok") }
            get("/health") { call.respondText("ok") }
            auth()
            users()
            directory()
            rendezvous()
            blobsAndIce()
            federation()
            webSocket("/ws") { mainSocket() }
            webSocket("/ws/rdv") { rdvSocket() }
            webSocket("/rdv") { rdvSocket() }
        }
    }

    private fun Route.auth() {
        // The caller builds GetSaltRequestDto from identityHash; nicknameHash is the login/register spelling.
        post("/api/auth/salt") {
            val b = call.body()
            val hash = b.str("identityHash") ?: b.str("nicknameHash")
            val salt = synchronized(lock) { accounts.values.firstOrNull { it.nicknameHash == hash }?.salt }
            if (salt == null) call.fail(HttpStatusCode.NotFound, "user not found")
            else call.json(buildJsonObject { put("salt", salt) })
        }
        post("/api/auth/register") {
            val b = call.body()
            val fields = listOf("nicknameHash", "passwordHash", "salt", "nickname", "publicKey", "x25519PublicKey")
                .map { b.str(it) }
            if (fields.any { it.isNullOrBlank() }) return@post call.fail(HttpStatusCode.BadRequest, "missing field")
            val (hash, pw, salt, nick, pk) = fields.map { it!! }
            val x = fields[5]!!
            val dilithium = b.str("dilithiumPublicKey")
            val result = synchronized(lock) {
                if (accounts.values.any { it.nicknameHash == hash }) return@synchronized null
                val account = Account(
                    UUID.randomUUID().toString(), hash, pw, salt, nick, pk, x, b.str("kyberPublicKey"), dilithium,
                    b.str("encryptedKeyBackup"), b.str("cryptoVersion") ?: "v2",
                    "quant" + sha256Hex("$pk\n${dilithium.orEmpty()}").take(40),
                )
                accounts[account.id] = account
                buildJsonObject { put("token", newToken(account.id)); put("user", account.json(anon = false, withBackup = true)) }
            }
            if (result == null) call.fail(HttpStatusCode.Conflict, "nickname already registered")
            else call.json(result)
        }
        post("/api/auth/login") {
            val b = call.body()
            val pw = b.str("passwordHash").orEmpty()
            val result = synchronized(lock) {
                val a = accounts.values.firstOrNull { it.nicknameHash == b.str("nicknameHash") }
                if (a == null || !MessageDigest.isEqual(a.passwordHash.toByteArray(), pw.toByteArray())) null
                else buildJsonObject { put("token", newToken(a.id)); put("user", a.json(anon = false, withBackup = true)) }
            }
            if (result == null) call.fail(HttpStatusCode.Unauthorized, "invalid credentials")
            else call.json(result)
        }
        post("/api/auth/logout") {
            call.me() ?: return@post
            synchronized(lock) { tokens.remove(call.request.headers["Authorization"]!!.removePrefix("Bearer ").trim()) }
            call.json(buildJsonObject { put("message", "logged out") })
        }
        post("/api/auth/refresh") {
            val me = call.me() ?: return@post
            call.json(buildJsonObject { put("token", synchronized(lock) { newToken(me.id) }) })
        }
        get("/api/users/me") {
            val me = call.me() ?: return@get
            call.json(synchronized(lock) { me.json(anon = false, withBackup = true) })
        }
    }

    private fun Route.users() {
        patch("/api/users/me") {
            val me = call.me() ?: return@patch
            val b = call.body()
            val user = synchronized(lock) {
                b.str("firstName")?.let { me.firstName = it }
                b.str("lastName")?.let { me.lastName = it }
                b.str("bio")?.let { me.bio = it }
                b.str("avatar")?.let { me.avatar = it }
                me.json(anon = false, withBackup = true)
            }
            call.json(user)
        }
        post("/api/users/me/keys") {
            val me = call.me() ?: return@post
            val b = call.body()
            val pk = b.str("publicKey")
            val x = b.str("x25519PublicKey")
            if (pk.isNullOrBlank() || x.isNullOrBlank()) return@post call.fail(HttpStatusCode.BadRequest, "missing key")
            synchronized(lock) {
                me.publicKey = pk
                me.x25519PublicKey = x
                b.str("kyberPublicKey")?.takeIf { it.isNotEmpty() }?.let { me.kyberPublicKey = it }
                b.str("dilithiumPublicKey")?.takeIf { it.isNotEmpty() }?.let { me.dilithiumPublicKey = it }
                b.str("keyBindingSig")?.takeIf { it.isNotEmpty() }?.let { me.keyBindingSig = it }
                b.str("inboxVerifyPub")?.takeIf { it.isNotEmpty() }?.let { me.inboxVerifyPub = it }
            }
            call.json(JsonObject(emptyMap()))
        }
        post("/api/users/me/delete") {
            val me = call.me() ?: return@post
            var sockets = emptyList<Conn>()
            presenceChange(me.id) {
                accounts.remove(me.id)
                tokens.values.removeAll { it == me.id }
                sockets = conns.filter { it.userId == me.id }
                conns.removeAll(sockets.toSet())
            }
            sockets.forEach { runCatching { it.session.close() } }
            call.json(JsonObject(emptyMap()))
        }
        post("/api/users/me/anonymize") {
            val me = call.me() ?: return@post
            val user = synchronized(lock) {
                me.nickname = "anon_" + UUID.randomUUID().toString().replace("-", "").take(20)
                me.username = me.nickname
                me.firstName = null; me.lastName = null; me.bio = null; me.avatar = null
                me.json(anon = false, withBackup = true)
            }
            call.json(user)
        }
        for (path in listOf("/api/reports", "/api/ts/report")) post(path) {
            val me = call.me() ?: return@post
            val b = call.body()
            synchronized(lock) { reports += JsonObject(b + ("reporterId" to JsonPrimitive(me.id)) + ("path" to JsonPrimitive(path))) }
            call.json(JsonObject(emptyMap()))
        }
    }

    // Proof-of-work (`pow`) is accepted as sent: the client's algorithm parameters aren't in the tree.
    private fun Route.directory() {
        suspend fun ApplicationCall.user(find: (Account) -> Boolean) {
            val user = synchronized(lock) { accounts.values.firstOrNull(find)?.json(anon = true) }
            if (user == null) fail(HttpStatusCode.NotFound, "user not found") else json(user)
        }
        get("/api/anon/user") { call.user { it.id == call.parameters["id"] } }
        get("/api/anon/user-by-address") { call.user { it.quantAddress == call.parameters["addr"] } }
        get("/api/anon/search") {
            val q = call.parameters["q"].orEmpty().trim().lowercase()
            val found = synchronized(lock) {
                if (q.length < 3) emptyList()
                else accounts.values.filter { a ->
                    listOfNotNull(a.username, a.nickname, a.firstName, a.lastName, a.quantAddress).any { q in it.lowercase() }
                }.map { it.json(anon = true) }
            }
            call.json(JsonArray(found))
        }
        get("/api/anon/presence") {
            val id = call.parameters["id"].orEmpty()
            val presence = synchronized(lock) {
                accounts[id]?.let { buildJsonObject { put("online", isOnline(id)); put("lastSeen", it.lastSeen) } }
            }
            if (presence == null) call.fail(HttpStatusCode.NotFound, "user not found") else call.json(presence)
        }
        get("/api/anon/kt-current") { call.fail(HttpStatusCode.NotFound, "no key transparency log here") }
    }

    /** Stores [payload] under [rid] with the next seq and pushes it to the /rdv sockets subscribed to [rid]. */
    private suspend fun deliver(rid: String, payload: String, kind: String): Long {
        val (seq, targets) = synchronized(lock) {
            val box = mailboxes.getOrPut(rid) { ArrayList() }
            val seq = (box.lastOrNull()?.seq ?: 0L) + 1
            box += Item(seq, payload, kind)
            seq to rdvSubs.filterValues { rid in it }.keys.toList()
        }
        val frame = buildJsonObject {
            put("type", "rdv_msg")
            put("data", buildJsonObject { put("rid", rid); put("seq", seq); put("sealed_payload", payload); put("kind", kind) })
        }.toString()
        targets.forEach { runCatching { it.send(Frame.Text(frame)) } }
        return seq
    }

    private suspend fun ApplicationCall.mailboxSend() {
        val b = body()
        val rid = b.str("rendezvous_id")
        val payload = b.str("sealed_payload")
        if (rid.isNullOrEmpty() || payload == null) return fail(HttpStatusCode.BadRequest, "missing rendezvous_id or sealed_payload")
        val seq = deliver(rid, payload, b.str("kind") ?: "message")
        json(buildJsonObject { put("seq", seq); put("success", true) })
    }

    private fun Route.rendezvous() {
        post("/api/rendezvous/anon/send") { call.mailboxSend() }
        // The X-Inbox-Proof header is accepted as sent, like the proof-of-work.
        get("/api/rendezvous/anon/fetch") {
            val rid = call.parameters["rid"].orEmpty()
            val since = call.parameters["since"]?.toLongOrNull() ?: 0L
            val items = synchronized(lock) { mailboxes[rid].orEmpty().filter { it.seq > since } }
            call.json(buildJsonObject {
                put("items", buildJsonArray {
                    items.forEach { add(buildJsonObject { put("seq", it.seq); put("sealed_payload", it.payload); put("kind", it.kind) }) }
                })
                put("success", true)
            })
        }
        post("/api/rendezvous/anon/register-wake") {
            val b = call.body()
            val rids = runCatching { b["rids"]!!.jsonArray.map { (it as JsonPrimitive).content } }.getOrNull()
            val blind = b.str("token_blind")
            val token = b.str("fcm_token")
            if (rids.isNullOrEmpty() || blind == null || token == null) return@post call.fail(HttpStatusCode.BadRequest, "missing field")
            synchronized(lock) { rids.forEach { wake[it] = blind to token } }
            call.json(JsonObject(emptyMap()))
        }
    }

    private fun Route.blobsAndIce() {
        post("/api/blob/put") {
            val b = call.body()
            val id = b.str("blobId") ?: b.str("blob_id")
            val data = b.str("data")
            if (id.isNullOrEmpty() || data == null) return@post call.fail(HttpStatusCode.BadRequest, "missing blobId or data")
            synchronized(lock) { blobs[id] = data }
            call.json(buildJsonObject { put("success", true) })
        }
        get("/api/blob/get") {
            val data = synchronized(lock) { blobs[call.parameters["id"]] }
            if (data == null) call.fail(HttpStatusCode.NotFound, "blob not found")
            else call.json(buildJsonObject { put("data", data) })
        }
        fun iceServers(urls: List<String>, withCredentials: Boolean) = buildJsonArray {
            if (urls.isNotEmpty()) add(buildJsonObject {
                put("urls", JsonArray(urls.map(::JsonPrimitive)))
                if (withCredentials) { put("username", turnUsername); put("credential", turnCredential) }
            })
        }
        get("/api/webrtc/ice-servers") {
            call.me() ?: return@get
            call.json(buildJsonObject {
                put("success", true)
                put("data", buildJsonObject { put("stunServers", iceServers(stun, false)); put("turnServers", iceServers(turn, true)) })
            })
        }
        get("/api/webrtc/turn-only") {
            call.me() ?: return@get
            call.json(buildJsonObject {
                put("success", true)
                put("data", buildJsonObject { put("turnServers", iceServers(turn, true)) })
            })
        }
    }

    /** What a second domain's server answers: a public profile by address, and mailbox puts. */
    private fun Route.federation() {
        get("/api/federation/lookup") {
            val address = call.parameters["address"].orEmpty()
            val user = synchronized(lock) { accounts.values.firstOrNull { it.quantAddress == address }?.json(anon = false) }
            if (user == null) call.fail(HttpStatusCode.NotFound, "address not found") else call.json(user)
        }
        post("/api/federation/rendezvous/put") { call.mailboxSend() }
    }

    private fun onlineStatus(id: String, online: Boolean) = Frame.Text(buildJsonObject {
        put("type", "online_status")
        put("data", buildJsonObject { put("userId", id); put("isOnline", online) })
    }.toString())

    /**
     * Runs [change] and tells the other connected users when it turned [id]'s presence. The server
     * keeps no contact list (contacts are made end to end, over the mailbox), so every other
     * authenticated main socket hears it.
     */
    private suspend fun presenceChange(id: String, change: () -> Unit) {
        val (online, targets) = synchronized(lock) {
            val before = isOnline(id)
            change()
            val after = isOnline(id)
            if (before && !after) accounts[id]?.lastSeen = Instant.now().toString()
            after to if (before == after) emptyList() else conns.filter { it.userId != id }.map { it.session }
        }
        targets.forEach { runCatching { it.send(onlineStatus(id, online)) } }
    }

    private suspend fun DefaultWebSocketServerSession.mainSocket() {
        val conn = Conn(this)
        try {
            for (frame in incoming) {
                val msg = (frame as? Frame.Text)?.let { runCatching { Json.parseToJsonElement(it.readText()).jsonObject }.getOrNull() }
                    ?: continue
                when (msg.str("type")) {
                    "auth" -> {
                        val id = synchronized(lock) { msg.str("token")?.let { tokens[it] }?.takeIf { accounts.containsKey(it) } }
                        if (id == null) {
                            send(Frame.Text("""{"type":"auth_error"}"""))
                        } else {
                            presenceChange(id) { conn.userId = id; conns += conn }
                            send(Frame.Text("""{"type":"auth_success"}"""))
                        }
                    }
                    "ping" -> send(Frame.Text("""{"type":"pong"}"""))
                    "presence" -> {
                        val id = conn.userId ?: continue
                        val online = (msg["data"] as? JsonObject)?.get("online")?.let { (it as? JsonPrimitive)?.booleanOrNull }
                        if (online != null) presenceChange(id) { conn.visible = online }
                    }
                }
            }
        } finally {
            conn.userId?.let { id -> presenceChange(id) { conns -= conn } }
        }
    }

    /** The /rdv socket: each rdv_sub replaces the subscribed rids; proofs and `pow` are accepted as sent. */
    private suspend fun DefaultWebSocketServerSession.rdvSocket() {
        try {
            for (frame in incoming) {
                val msg = (frame as? Frame.Text)?.let { runCatching { Json.parseToJsonElement(it.readText()).jsonObject }.getOrNull() }
                    ?: continue
                when (msg.str("type")) {
                    "rdv_sub" -> {
                        val rids = runCatching {
                            (msg["data"] as JsonObject)["rids"]!!.jsonArray.map { (it as JsonPrimitive).content }.toSet()
                        }.getOrNull() ?: continue
                        synchronized(lock) { rdvSubs[this] = rids }
                    }
                    "ping" -> send(Frame.Text("""{"type":"pong"}"""))
                }
            }
        } finally {
            synchronized(lock) { rdvSubs.remove(this) }
        }
    }
}
