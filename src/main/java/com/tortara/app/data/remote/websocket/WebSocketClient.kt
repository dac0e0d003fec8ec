/*
 * Keeps two OkHttp WebSockets open to the home server: an authenticated main socket, and an
 * anonymous rendezvous socket whose URL carries a proof-of-work solution. connect() moves the
 * state to CONNECTING and prepares the token, refreshing it if needed, before opening the main
 * socket. onOpen then sends an auth frame, and a positive auth reply sets CONNECTED, restores
 * presence, starts the heartbeat, flushes queued sends and emits Connected. When the current main
 * socket fails or closes, the state drops to DISCONNECTED and a single backoff loop retries; the
 * rendezvous socket retries every 3 s on its own. connectionLock guards the socket references and
 * the state checks, and both sockets feed one shared event flow.
 */
package com.tortara.app.data.remote.websocket

import android.os.SystemClock
import com.tortara.app.crypto.RendezvousPow
import com.tortara.app.crypto.SecureKeyStorage
import app.federation.HomeServer
import com.tortara.app.data.AppSettings
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.add
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket as WS
import okhttp3.WebSocketListener

/**
 * Three OkHttp clients are injected: the plain one for the main socket, the "refresh" one for
 * token refresh calls, and the "websocket-anon" one for the rendezvous socket.
 */
@Singleton
class WebSocketClient @Inject constructor(
    private val okHttpClient: okhttp3.OkHttpClient,
    private val secureKeyStorage: SecureKeyStorage,
    @Named("refresh") private val refreshClient: okhttp3.OkHttpClient,
    private val appSettings: AppSettings,
    private val homeServer: HomeServer,
    @Named("websocket-anon") private val rdvOkHttpClient: okhttp3.OkHttpClient
) : RealtimeClient {
    
    companion object {
        private const val TAG = "WebSocketClient"
        private const val MAX_RECONNECT_ATTEMPTS = 5
        private const val BASE_RECONNECT_DELAY_MS = 1000L
        private const val MAX_RECONNECT_DELAY_MS = 30_000L
        private const val HEARTBEAT_INTERVAL_MS = 30_000L
        /**
         * One day in seconds, compared with the seconds left before the expiry that tokenExpEpoch
         * reports.
         */
        private const val TOKEN_REFRESH_LEEWAY_SEC = 24 * 60 * 60L
        /**
         * Scope and payload handed to RendezvousPow.solve each time a rendezvous URL is built.
         */
        const val ANON_WS_POW_SCOPE = "ws-rdv"
        const val ANON_WS_POW_PAYLOAD = "upgrade"
    }

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others. IO suits the
     * blocking refresh call made inside connect's coroutine.
     */
    internal val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Guards webSocket, rdvSocket, rdvConnecting and the state check-then-set in connect,
     * disconnect, ensureConnected and forceReconnect.
     */
    private val connectionLock = Any()
    private var webSocket: WS? = null
    /**
     * Written under the lock just before the main socket is opened, and read by onOpen to build
     * the auth frame.
     */
    @Volatile private var authToken: String? = null

    private var rdvSocket: WS? = null
    /**
     * True while a proof of work is being solved, so a second connectRdvSocket call does not start
     * a parallel connect.
     */
    @Volatile private var rdvConnecting = false
    /**
     * Set by connectRdvSocket and cleared by closeRdvSocket. Every pending rendezvous connect or
     * reconnect checks it before opening a socket.
     */
    @Volatile private var rdvReconnectEnabled = false
    /**
     * Kept so that a newly opened rendezvous socket can resubscribe in onOpen.
     */
    @Volatile private var lastRdvRids: List<String> = emptyList()

    private var heartbeatJob: Job? = null

    /**
     * elapsedRealtime of the last frame received on the main socket, used by the heartbeat to
     * detect silence.
     */
    @Volatile private var lastInboundAt: Long = 0L

    /**
     * Maps a rid to its proof. A null result leaves that rid out of the proofs object.
     */
    @Volatile override var inboxProofProvider: ((String) -> String?)? = null

    /**
     * Drives the backoff delay. It is reset to 0 on open, on ensureConnected from DISCONNECTED, on
     * forceReconnect, on onNetworkAvailable and after a successful refresh.
     */
    internal val reconnectAttempts = AtomicInteger(0)
    /**
     * Cleared by disconnect and by an auth failure that a refresh cannot fix. onNetworkAvailable
     * and connect set it again.
     */
    @Volatile private var reconnectEnabled = true

    /**
     * compareAndSet on this flag ensures that at most one backoff loop runs at a time.
     */
    private val reconnecting = AtomicBoolean(false)

    private val _connectionState = MutableStateFlow(RtConnectionState.DISCONNECTED)
    override val connectionState: StateFlow<RtConnectionState> = _connectionState.asStateFlow()

    /**
     * With DROP_OLDEST, tryEmit never fails. When collectors fall behind by more than 100 events,
     * the oldest buffered ones are lost.
     */
    private val _events = MutableSharedFlow<WebSocketEvent>(
        extraBufferCapacity = 100,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override val events: SharedFlow<WebSocketEvent> = _events.asSharedFlow()

    /**
     * JSON frames sent while not connected and authenticated. handleAuthResponse replays them in
     * insertion order, holding the list's own monitor while it iterates.
     */
    private val pendingMessages = Collections.synchronizedList(mutableListOf<String>())

    internal val isAuthenticated = AtomicBoolean(false)
    /**
     * Allows one token refresh per auth rejection streak. It is reset when auth succeeds.
     */
    internal val refreshAttempted = AtomicBoolean(false)

    /**
     * The last value passed to setPresence. It is reapplied after each auth and on each heartbeat
     * tick.
     */
    @Volatile private var lastPresenceOnline: Boolean = true
    
    /**
     * Clears the reconnect flag before closing, so the onClosed callback's scheduleRdvReconnect
     * returns at once.
     */
    private fun closeRdvSocket() {
        synchronized(connectionLock) {
            rdvReconnectEnabled = false
            rdvSocket?.close(1000, "closing")
            rdvSocket = null
        }
    }

    /**
     * The check and set of rdvConnecting under the lock lets only one caller proceed. The proof of
     * work is solved outside the lock so that other threads are not blocked on it.
     */
    private fun connectRdvSocket() {
        synchronized(connectionLock) {
            rdvReconnectEnabled = true
            if (rdvSocket != null || rdvConnecting) return
            rdvConnecting = true
        }

        scope.launch {
            // Solving the proof of work is CPU-bound
            val url = withContext(Dispatchers.Default) { rdvUrlWithPow() }
            synchronized(connectionLock) {
                rdvConnecting = false
                // If closeRdvSocket ran during solving, the computed URL is discarded instead of
                // opening a socket.
                if (!rdvReconnectEnabled || rdvSocket != null) return@launch
                val request = Request.Builder().url(url).build()
                rdvSocket = rdvOkHttpClient.newWebSocket(request, createRdvSocketListener())
            }
        }
    }

    private fun createRdvSocketListener() = object : WebSocketListener() {
        override fun onOpen(webSocket: WS, response: Response) {
            // Nothing is sent if sendRdvSub has not yet supplied any rids.
            val rids = lastRdvRids
            if (rids.isNotEmpty()) webSocket.send(rdvSubFrame(rids))
        }

        override fun onMessage(webSocket: WS, text: String) {
            // Only rendezvous events are forwarded. Other event types and parse errors are dropped
            // silently.
            runCatching {
                val event = parseEvent(text)
                if (event is WebSocketEvent.RendezvousMessage) _events.tryEmit(event)
            }
        }

        override fun onFailure(webSocket: WS, t: Throwable, response: Response?) {
            // The identity check keeps a callback from an old socket from clearing a newer one.
            synchronized(connectionLock) { if (rdvSocket === webSocket) rdvSocket = null }
            scheduleRdvReconnect()
        }

        override fun onClosed(webSocket: WS, code: Int, reason: String) {
            synchronized(connectionLock) { if (rdvSocket === webSocket) rdvSocket = null }
            scheduleRdvReconnect()
        }
    }

    internal fun parseEvent(text: String) = WsProtocol.parseEvent(text)


    /**
     * Returns the stored token, refreshed first if it is near expiry. It returns null only when no
     * token is stored.
     */
    private fun prepareToken(): String? {
        var token = secureKeyStorage.authToken ?: return null
        val exp = tokenExpEpoch(token)
        val now = System.currentTimeMillis() / 1000
        // For example, with 10,000 s left, 10,000 < 86,400 triggers a refresh; an expired token
        // gives a negative gap and also refreshes. If the refresh fails, the old token is still
        // returned.
        if (exp != null && exp - now < TOKEN_REFRESH_LEEWAY_SEC) {
            refreshAuthToken(token)?.let { token = it }
        }
        return token
    }

    /**
     * Builds {"type":"rdv_sub","data":{"rids":[...],"proofs":{rid:proof}}}. The proofs key is
     * omitted when there is no provider or no rid yields a proof.
     */
    private fun rdvSubFrame(rids: List<String>): String {
        val provider = inboxProofProvider
        val proofs = provider?.let { fn ->
            rids.mapNotNull { rid -> fn(rid)?.let { rid to it } }
        }
        return buildJsonObject {
            put("type", "rdv_sub")
            put("data", buildJsonObject {
                putJsonArray("rids") { rids.forEach { add(it) } }
                if (!proofs.isNullOrEmpty()) {
                    putJsonObject("proofs") { proofs.forEach { (rid, proof) -> put(rid, proof) } }
                }
            })
        }.toString()
    }

    /**
     * Trailing slashes are trimmed first so the path joins without a double slash.
     */
    private fun rdvUrl(): String {
        val base = homeServer.wsUrl()
        return base.trimEnd('/') + "/rdv"
    }

    internal fun rdvUrlWithPow(): String {
        // If solve returns null, the URL is used without a pow parameter. The separator is '&'
        // only when the URL already has a query.
        val pow = RendezvousPow.solve(ANON_WS_POW_SCOPE, ANON_WS_POW_PAYLOAD, 15) ?: return rdvUrl()
        val sep = if (rdvUrl().contains('?')) '&' else '?'
        return rdvUrl() + sep + "pow=" + pow
    }

    /**
     * Blocking POST with an empty body, authorized with the current bearer token. It returns the
     * new token only for a 2xx response whose JSON object has a non-empty "token", and saves that
     * token before returning it. Any exception, such as a network error or a non-object body,
     * yields null.
     */
    internal fun refreshAuthToken(currentToken: String): String? {
        return try {
            val request = Request.Builder()
                .url(homeServer.nextServerUrl() + "/api/auth/refresh")
                .method("POST", ByteArray(0).toRequestBody(null))
                .header("Authorization", "Bearer $currentToken")
                .build()
            refreshClient.newCall(request).execute().use { resp ->
                if (!resp.isSuccessful) return null
                val body = resp.body?.string() ?: return null
                val newToken = Json.parseToJsonElement(body)
                    .jsonObject["token"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotEmpty() }
                    ?: return null
                secureKeyStorage.saveAuthToken(newToken)
                newToken
            }
        } catch (_: Exception) {
            null
        }
    }
    
    /**
     * Fixed 3 s delay with no backoff. Each retry solves a new proof of work.
     */
    private fun scheduleRdvReconnect() {
        if (!rdvReconnectEnabled) return
        scope.launch {
            kotlinx.coroutines.delay(3000)
            val url = withContext(Dispatchers.Default) { rdvUrlWithPow() }
            synchronized(connectionLock) {
                if (!rdvReconnectEnabled || rdvSocket != null) return@launch
                val request = Request.Builder().url(url).build()
                rdvSocket = rdvOkHttpClient.newWebSocket(request, createRdvSocketListener())
            }
        }
    }

    /**
     * Returns early when reconnects are disabled, no token is stored, or a loop already runs. The
     * loop keeps retrying until connect moves the state to CONNECTING or CONNECTED.
     */
    internal fun scheduleReconnect(reason: String) {
        if (!reconnectEnabled) return
        if (secureKeyStorage.authToken == null) return
        if (!reconnecting.compareAndSet(false, true)) return
        _connectionState.value = RtConnectionState.RECONNECTING

        scope.launch {
            try {
                while (reconnectEnabled &&
                    _connectionState.value != RtConnectionState.CONNECTED &&
                    _connectionState.value != RtConnectionState.CONNECTING
                ) {
                    // Exponential backoff, capped at MAX_RECONNECT_DELAY_MS
                    val attempts = reconnectAttempts.incrementAndGet()
                    // Attempts 1 to 5 wait 1, 2, 4, 8 and 16 s. From attempt 6 on, the shift stays
                    // at 5, so 32,000 ms is capped to 30,000 ms.
                    val delayMs = minOf(
                        BASE_RECONNECT_DELAY_MS * (1L shl minOf(attempts - 1, 5)),
                        MAX_RECONNECT_DELAY_MS
                    )
                    kotlinx.coroutines.delay(delayMs)
                    if (!reconnectEnabled) break

                    // From the second attempt on, rotate to another server if there is one
                    if (attempts >= 2 && homeServer.serverUrls().size > 1) {
                        homeServer.rotation.incrementAndGet()
                    }

                    // connect returns at once. The 2.5 s pause gives it time to change the state
                    // before the loop condition is checked again; if it bailed out for lack of a
                    // token, the state stays RECONNECTING and the loop retries.
                    connect()
                    kotlinx.coroutines.delay(2500)
                }
            } finally {
                // Runs even on cancellation, so that a later failure can start a new loop.
                reconnecting.set(false)
            }
        }
    }

    /**
     * Each tick does nothing unless the state is CONNECTED. Otherwise it checks for silence, sends
     * a ping and resends online presence if that was the last value set.
     */
    internal fun startHeartbeat(ws: WS) {
        stopHeartbeat()
        lastInboundAt = SystemClock.elapsedRealtime()
        heartbeatJob = scope.launch {
            while (isActive) {
                kotlinx.coroutines.delay(HEARTBEAT_INTERVAL_MS)
                if (_connectionState.value != RtConnectionState.CONNECTED) continue

                // Nothing received for two intervals plus grace: treat the connection as dead
                val silentMs = SystemClock.elapsedRealtime() - lastInboundAt
                // 30,000 × 2 + 15,000 = 75,000 ms without any inbound frame.
                if (silentMs > HEARTBEAT_INTERVAL_MS * 2 + 15_000) {
                    runCatching { ws.close(4000, "heartbeat timeout") }
                    _connectionState.value = RtConnectionState.DISCONNECTED
                    isAuthenticated.set(false)
                    stopHeartbeat()
                    // The state is already DISCONNECTED here, so the backoff loop's condition lets
                    // it run. stopHeartbeat cancels this very job, which is why the loop breaks
                    // right after.
                    scheduleReconnect("heartbeat-timeout")
                    break
                }

                val ping = buildJsonObject { put("type", "ping") }.toString()
                runCatching { ws.send(ping) }
                if (lastPresenceOnline) setPresence(true)
            }
        }
    }

    internal fun stopHeartbeat() {
        heartbeatJob?.cancel()
        heartbeatJob = null
    }

    private fun tokenExpEpoch(token: String): Long? = WsProtocol.tokenExpEpoch(token)

    /**
     * The state check and the move to CONNECTING happen under the lock, so only one concurrent
     * caller proceeds. The token is prepared outside the lock because a refresh may block.
     */
    override fun connect() {
        synchronized(connectionLock) {
            if (_connectionState.value == RtConnectionState.CONNECTED ||
                _connectionState.value == RtConnectionState.CONNECTING
            ) return

            if (secureKeyStorage.authToken == null) return

            _connectionState.value = RtConnectionState.CONNECTING
            isAuthenticated.set(false)
            reconnectEnabled = true
        }

        scope.launch {
            // Without a token, the state returns to DISCONNECTED and no socket is opened.
            val token = prepareToken() ?: run {
                _connectionState.value = RtConnectionState.DISCONNECTED
                return@launch
            }

            synchronized(connectionLock) {
                // disconnect or forceReconnect may have changed the state while the token was
                // being prepared. In that case no socket is opened.
                if (_connectionState.value != RtConnectionState.CONNECTING) return@launch

                authToken = token

                val wsUrl = homeServer.wsUrl()

                val request = Request.Builder().url(wsUrl).build()
                webSocket = okHttpClient.newWebSocket(request, createWebSocketListener())
            }

            connectRdvSocket()
        }
    }

    /**
     * Nulling webSocket makes the closed socket's callbacks fail the identity check, so they
     * neither change the state nor schedule a reconnect.
     */
    override fun disconnect() {
        synchronized(connectionLock) {
            reconnectEnabled = false
            stopHeartbeat()
            webSocket?.close(1000, "User disconnected")
            webSocket = null
            _connectionState.value = RtConnectionState.DISCONNECTED
            isAuthenticated.set(false)
        }
        closeRdvSocket()
    }

    /**
     * From CONNECTED it only sends a presence ping. From DISCONNECTED it restarts the backoff
     * count and connects. Connecting states are left alone.
     */
    override fun ensureConnected() {
        val shouldConnect = synchronized(connectionLock) {
            when (_connectionState.value) {
                RtConnectionState.CONNECTED -> {
                    sendPresencePing()
                    false
                }
                RtConnectionState.CONNECTING, RtConnectionState.RECONNECTING -> false
                RtConnectionState.DISCONNECTED -> {
                    reconnectAttempts.set(0)
                    true
                }
            }
        }
        if (shouldConnect) connect()
    }

    /**
     * Drops the current socket so that its late callbacks are ignored, then connects with a fresh
     * backoff count.
     */
    override fun forceReconnect() {
        synchronized(connectionLock) {
            reconnectAttempts.set(0)
            stopHeartbeat()
            webSocket?.close(1000, "Force reconnect")
            webSocket = null
            _connectionState.value = RtConnectionState.DISCONNECTED
            isAuthenticated.set(false)
        }
        connect()
    }

    override suspend fun injectEvent(event: WebSocketEvent) {
        _events.emit(event)
    }

    /**
     * Turns reconnects back on even after disconnect or an auth failure disabled them, and
     * restarts the backoff at 1 s.
     */
    fun onNetworkAvailable() {
        if (secureKeyStorage.authToken == null) return
        synchronized(connectionLock) {
            reconnectEnabled = true
            reconnectAttempts.set(0)
        }
        if (_connectionState.value == RtConnectionState.CONNECTED ||
            _connectionState.value == RtConnectionState.CONNECTING
        ) return
        connect()
    }

    /**
     * Frames are queued unless the socket is both connected and authenticated. Queued frames go
     * out after the next successful auth.
     */
    override fun send(event: WebSocketEvent) {
        val jsonStr = event.toJsonObject().toString()

        if (_connectionState.value == RtConnectionState.CONNECTED && isAuthenticated.get()) {
            webSocket?.send(jsonStr)
        } else {
            pendingMessages.add(jsonStr)
        }
    }

    /**
     * Skipped when the "show_online_status" setting (default true) is off. Unlike send, it is
     * dropped rather than queued when not authenticated.
     */
    override fun sendPresencePing() {
        if (!appSettings.store.getBoolean("show_online_status", true)) {
            return
        }
        if (_connectionState.value == RtConnectionState.CONNECTED && isAuthenticated.get()) {
            webSocket?.send(
                buildJsonObject {
                    put("type", "ping")
                    put("presence", true)
                }.toString()
            )
        }
    }
    
    /**
     * An empty list is ignored and does not replace the stored rids. The rids are stored first so
     * that a socket opened by connectRdvSocket subscribes in onOpen.
     */
    override fun sendRdvSub(rids: List<String>) {
        if (rids.isEmpty()) return
        lastRdvRids = rids
        val socket = synchronized(connectionLock) { rdvSocket }
        if (socket != null) socket.send(rdvSubFrame(rids))
        else connectRdvSocket()
    }
    
    /**
     * The value is remembered even when offline, so it applies after the next auth. Online is
     * advertised only if the setting allows it.
     */
    override fun setPresence(online: Boolean) {
        lastPresenceOnline = online
        if (_connectionState.value == RtConnectionState.CONNECTED && isAuthenticated.get()) {
            val advertise = online &&
                appSettings.store.getBoolean("show_online_status", true)
            webSocket?.send(
                buildJsonObject {
                    put("type", "presence")
                    put("data", buildJsonObject { put("online", advertise) })
                }.toString()
            )
        }
    }

    /**
     * The flag and CONNECTED are set before setPresence and the flush, because setPresence sends
     * only when both hold.
     */
    private fun handleAuthResponse(success: Boolean, ws: WS) {
        if (success) {
            refreshAttempted.set(false)
            isAuthenticated.set(true)
            _connectionState.value = RtConnectionState.CONNECTED
            setPresence(lastPresenceOnline)
            startHeartbeat(ws)

            synchronized(pendingMessages) {
                for (message in pendingMessages) {
                    ws.send(message)
                }
                pendingMessages.clear()
            }

            scope.launch { _events.emit(WebSocketEvent.Connected) }
        } else {
            isAuthenticated.set(false)
            ws.close(1000, "Auth failed")

            // One token refresh attempt before giving up
            if (refreshAttempted.compareAndSet(false, true)) {
                scope.launch {
                    val refreshedToken = secureKeyStorage.authToken?.let { refreshAuthToken(it) }
                    _connectionState.value = RtConnectionState.DISCONNECTED
                    if (refreshedToken != null) {
                        reconnectAttempts.set(0)
                        connect()
                    } else {
                        reconnectEnabled = false
                    }
                }
            } else {
                _connectionState.value = RtConnectionState.DISCONNECTED
                reconnectEnabled = false
            }
        }
    }

    private fun createWebSocketListener() = object : WebSocketListener() {
        // Resets the backoff count and starts the silence clock. The auth frame uses the token
        // that connect stored.
        override fun onOpen(webSocket: WS, response: Response) {
            reconnectAttempts.set(0)
            lastInboundAt = SystemClock.elapsedRealtime()
            val token = authToken
            if (token != null) {
                val authMessage = buildJsonObject {
                    put("type", "auth")
                    put("token", token)
                }
                webSocket.send(authMessage.toString())
            }
        }

        override fun onMessage(webSocket: WS, text: String) {
            lastInboundAt = SystemClock.elapsedRealtime()
            try {
                val json = Json.parseToJsonElement(text).jsonObject
                val type = json["type"]?.jsonPrimitive?.contentOrNull

                when (type) {
                    "auth_response", "auth_success", "auth_error" -> {
                        // An auth_error is always a failure. For example, auth_success without a
                        // "success" field counts as success, while auth_response with
                        // "success":false counts as failure.
                        val success = type != "auth_error" &&
                            (json["success"]?.jsonPrimitive?.booleanOrNull ?: true)
                        handleAuthResponse(success, webSocket)
                    }
                    else -> {
                        // Every other frame, including unknown types, goes through parseEvent to
                        // the event flow. Malformed JSON is caught and ignored.
                        val event = parseEvent(text)
                        _events.tryEmit(event)
                    }
                }
            } catch (_: Exception) {
            }
        }

        override fun onFailure(webSocket: WS, t: Throwable, response: Response?) {
            // Callbacks from a socket that is no longer current are ignored.
            synchronized(connectionLock) { if (this@WebSocketClient.webSocket !== webSocket) return }
            _connectionState.value = RtConnectionState.DISCONNECTED
            isAuthenticated.set(false)
            stopHeartbeat()
            scope.launch { _events.emit(WebSocketEvent.Error(t.message ?: "Unknown error")) }
            scheduleReconnect("failure: ${t.message}")
        }

        // Closing needs no action; the state changes happen in onClosed.
        override fun onClosing(webSocket: WS, code: Int, reason: String) {}

        override fun onClosed(webSocket: WS, code: Int, reason: String) {
            synchronized(connectionLock) { if (this@WebSocketClient.webSocket !== webSocket) return }
            _connectionState.value = RtConnectionState.DISCONNECTED
            isAuthenticated.set(false)
            stopHeartbeat()
            scope.launch { _events.emit(WebSocketEvent.Disconnected(code, reason)) }
            scheduleReconnect("closed code=$code")
        }
    }

}
