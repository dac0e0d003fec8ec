/*
 * Exercises BackendServer and LicenceServer over real loopback HTTP and websockets with OkHttp.
 * Each test instance starts BackendServer on port 0, letting the system choose a free port, and
 * uses the value start returns to build base. call() makes a GET, or a JSON POST when given a
 * body, with an optional bearer token; socket() queues every JSON frame it receives, and next()
 * takes them in order, waiting up to five seconds. tearDown cancels every socket opened through
 * socket() and then stops the server.
 */
package stubs.server

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The backend and licence stand-ins, driven through plain HTTP and websocket calls. */
class StandInServersTest {
    private val backend = BackendServer()
    private val base = "http://127.0.0.1:${backend.start(0)}"
    private val http = OkHttpClient()
    /**
     * Every websocket from socket() is added here so tearDown can cancel it.
     */
    private val sockets = ArrayList<WebSocket>()

    @After
    fun tearDown() {
        sockets.forEach { it.cancel() }
        backend.stop()
    }

    private class Reply(val code: Int, val text: String) {
        /**
         * Parsed again on each access; it throws if the body is not a JSON object.
         */
        val json: JsonObject get() = Json.parseToJsonElement(text).jsonObject
    }

    /**
     * url defaults to base plus path; the licence test passes an empty path and its own full url.
     */
    private fun call(path: String, body: String? = null, token: String? = null, url: String = base + path): Reply {
        val builder = Request.Builder().url(url)
        // A body turns the request into a POST; without one it stays a GET.
        if (body != null) builder.post(body.toRequestBody("application/json".toMediaType()))
        if (token != null) builder.header("Authorization", "Bearer $token")
        // use closes the response after its code and whole body are read.
        return http.newCall(builder.build()).execute().use { r: Response -> Reply(r.code, r.body.string()) }
    }

    /**
     * The hashes come from the nickname: "alice" registers with nicknameHash "h-alice" and
     * passwordHash "pw-alice", which the login test reuses. A status other than 200 fails at once.
     */
    private fun register(nick: String): JsonObject = call(
        "/api/auth/register",
        """{"nicknameHash":"h-$nick","passwordHash":"pw-$nick","salt":"v2.00ff","nickname":"$nick",
           "publicKey":"02ab","x25519PublicKey":"eA==","kyberPublicKey":"","dilithiumPublicKey":"d1"}""",
    ).also { assertEquals(200, it.code) }.json

    /** Opens a websocket; frames it receives go to the returned queue. */
    private fun socket(path: String): Pair<WebSocket, LinkedBlockingQueue<JsonObject>> {
        val inbox = LinkedBlockingQueue<JsonObject>()
        val ws = http.newWebSocket(Request.Builder().url(base.replace("http", "ws") + path).build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                inbox.add(Json.parseToJsonElement(text).jsonObject)
            }
        })
        sockets += ws
        return ws to inbox
    }

    /**
     * poll returns null after five seconds without a frame, which becomes an AssertionError.
     */
    private fun LinkedBlockingQueue<JsonObject>.next(): JsonObject = poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no frame")

    /**
     * content gives the primitive's text without JSON quotes; a missing key fails on !!.
     */
    private fun JsonObject.str(key: String) = this[key]!!.jsonPrimitive.content

    private fun authed(token: String): LinkedBlockingQueue<JsonObject> {
        val (ws, inbox) = socket("/ws")
        ws.send("""{"type":"auth","token":"$token"}""")
        // The first frame after the auth frame must be auth_success.
        assertEquals("auth_success", inbox.next().str("type"))
        return inbox
    }

    @Test
    fun registerThenLoginChecksThePasswordHashAndTheToken() {
        val user = register("alice")["user"]!!.jsonObject
        assertTrue(user.str("quantAddress").startsWith("quant"))
        // The salt is looked up by identityHash, the same value registered as nicknameHash.
        assertEquals("v2.00ff", call("/api/auth/salt", """{"identityHash":"h-alice"}""").json.str("salt"))

        val login = call("/api/auth/login", """{"nicknameHash":"h-alice","passwordHash":"pw-alice"}""")
        assertEquals(200, login.code)
        assertEquals(user.str("id"), login.json["user"]!!.jsonObject.str("id"))
        // A wrong password hash gives 401.
        assertEquals(401, call("/api/auth/login", """{"nicknameHash":"h-alice","passwordHash":"wrong"}""").code)
        // Reusing a nicknameHash gives 409, even with every other field different.
        assertEquals(409, call("/api/auth/register", """{"nicknameHash":"h-alice","passwordHash":"x","salt":"s",
            "nickname":"a","publicKey":"p","x25519PublicKey":"x"}""").code)

        val token = login.json.str("token")
        assertEquals("02ab", call("/api/users/me", token = token).json.str("publicKey"))
        // Both a forged token and no token give 401.
        assertEquals(401, call("/api/users/me", token = "forged").code)
        assertEquals(401, call("/api/users/me").code)
    }

    @Test
    fun aSendIsFetchedAfterItsSeqAndPushedToSubscribedRdvSockets() {
        val (rdv, pushed) = socket("/ws/rdv?pow=any")
        rdv.send("""{"type":"rdv_sub","data":{"rids":["r1"],"proofs":{"r1":"p"}}}""")
        rdv.send("""{"type":"ping"}""")
        // The ping is sent after rdv_sub on the same socket, so its pong follows the subscription.
        assertEquals("pong", pushed.next().str("type")) // the subscription is in place

        val first = call("/api/rendezvous/anon/send", """{"rendezvous_id":"r1","sealed_payload":"AAA","pow":"x"}""").json
        // This send goes to r2, which the socket did not subscribe to, so it must not be pushed.
        call("/api/rendezvous/anon/send", """{"rendezvous_id":"r2","sealed_payload":"OTHER","pow":"x"}""")
        val second = call("/api/rendezvous/anon/send", """{"rendezvous_id":"r1","sealed_payload":"BBB","kind":"call-offer","pow":"x"}""").json
        // seq grows across sends, including the r2 send between them.
        assertTrue(second["seq"]!!.jsonPrimitive.long > first["seq"]!!.jsonPrimitive.long)

        // since is exclusive: with since set to the first send's seq, only the later BBB comes
        // back, and it keeps its kind.
        val items = call("/api/rendezvous/anon/fetch?rid=r1&since=${first.str("seq")}&pow=x").json["items"]!!.jsonArray
        assertEquals(listOf("BBB"), items.map { it.jsonObject.str("sealed_payload") })
        assertEquals("call-offer", items[0].jsonObject.str("kind"))

        // The two pushes come in send order, each as an rdv_msg frame carrying rid and seq in
        // data.
        val msgs = listOf(pushed.next(), pushed.next()).onEach { assertEquals("rdv_msg", it.str("type")) }.map { it["data"]!!.jsonObject }
        assertEquals(listOf("AAA", "BBB"), msgs.map { it.str("sealed_payload") })
        assertEquals(listOf("r1", "r1"), msgs.map { it.str("rid") })
        assertEquals(second.str("seq"), msgs[1].str("seq"))
        // No third frame within 200 ms, so the r2 send was not pushed.
        assertNull(pushed.poll(200, TimeUnit.MILLISECONDS))
    }

    @Test
    fun presenceFollowsTheMainWebsocket() {
        val alice = register("alice")
        val bob = register("bobby")
        val aliceId = alice["user"]!!.jsonObject.str("id")
        // Queried anonymously by user id.
        fun presence() = call("/api/anon/presence?id=$aliceId&pow=x").json

        val bobInbox = authed(bob.str("token"))
        // bob's connection alone leaves alice offline.
        assertTrue(!presence()["online"]!!.jsonPrimitive.boolean)

        val (ws, inbox) = socket("/ws")
        ws.send("""{"type":"auth","token":"not-a-token"}""")
        // A bad token gets auth_error, and the same socket can still authenticate afterwards.
        assertEquals("auth_error", inbox.next().str("type"))
        ws.send("""{"type":"auth","token":"${alice.str("token")}"}""")
        assertEquals("auth_success", inbox.next().str("type"))
        ws.send("""{"type":"ping"}""")
        assertEquals("pong", inbox.next().str("type"))
        assertTrue(presence()["online"]!!.jsonPrimitive.boolean)
        // alice's authentication pushes an online_status frame with her userId to bob.
        val online = bobInbox.next()
        assertEquals("online_status", online.str("type"))
        assertEquals(aliceId, online["data"]!!.jsonObject.str("userId"))

        ws.send("""{"type":"presence","data":{"online":false}}""") // online status hidden
        // A presence frame with online false is pushed to bob as isOnline false, while the socket
        // stays open.
        assertTrue(!bobInbox.next()["data"]!!.jsonObject["isOnline"]!!.jsonPrimitive.boolean)
        ws.send("""{"type":"presence","data":{"online":true}}""")
        assertTrue(bobInbox.next()["data"]!!.jsonObject["isOnline"]!!.jsonPrimitive.boolean)

        ws.close(1000, "bye")
        // Closing the socket pushes alice as offline to bob.
        assertTrue(!bobInbox.next()["data"]!!.jsonObject["isOnline"]!!.jsonPrimitive.boolean)
        assertTrue(!presence()["online"]!!.jsonPrimitive.boolean)
        // Once offline, presence reports lastSeen as a string.
        assertTrue(presence()["lastSeen"]!!.jsonPrimitive.isString)
    }

    @Test
    fun aBlobComesBack() {
        // A 64-character hex id.
        val id = "ab".repeat(32)
        assertEquals(200, call("/api/blob/put", """{"blobId":"$id","data":"c2VhbGVk","pow":"x"}""").code)
        assertEquals("c2VhbGVk", call("/api/blob/get?id=$id&pow=x").json.str("data"))
        // An id that was never stored gives 404.
        assertEquals(404, call("/api/blob/get?id=other&pow=x").code)
    }

    @Test
    fun theLicenceStandInRefusesEverything() {
        // LicenceServer runs on its own free port and is stopped in finally, even when an
        // assertion fails.
        val licence = LicenceServer()
        val url = "http://127.0.0.1:${licence.start(0)}/api/license"
        try {
            // Every licence endpoint, with or without a token, answers 403.
            assertEquals(403, call("", """{"code":"K","device_binding":"d"}""", url = "$url/activate").code)
            assertEquals(403, call("", """{"purchase_token":"t","product_id":"p","device_binding":"d"}""", url = "$url/play").code)
            assertEquals(403, call("", token = "any", url = "$url/status").code)
        } finally {
            licence.stop()
        }
    }
}
