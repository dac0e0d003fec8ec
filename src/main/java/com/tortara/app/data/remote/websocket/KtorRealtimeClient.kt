package com.tortara.app.data.remote.websocket

import app.media.SessionLock
import core.appJson
import core.backgroundDispatcher
import core.withLock
import com.tortara.app.data.AppSettings
import com.tortara.app.crypto.RendezvousPow
import com.tortara.app.crypto.SecureKeyStoreCommon
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.client.request.header
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.datetime.Clock
import kotlinx.serialization.json.add
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import kotlin.time.TimeSource

/**
 * Realtime WebSocket client: authenticates the personal socket, re-dials with
 * capped exponential backoff after a close or failure, guards every socket-epoch
 * transition with a lock, pings for liveness, and runs a separate rendezvous socket.
 */
class KtorRealtimeClient(
    private val httpClient: HttpClient,
    private val secureKeyStorage: SecureKeyStoreCommon,
    private val appSettings: AppSettings,
    private val wsUrl: String,
    private val apiBase: String,
    private val rdvHttpClient: HttpClient = httpClient,
) : RealtimeClient {

    companion object {
        private const val TAG = "KtorRealtimeClient"

        /** App heartbeat interval. */
        private const val HEARTBEAT_INTERVAL_MS = 30_000L
        private const val BASE_RECONNECT_DELAY_MS = 1_000L
        private const val MAX_RECONNECT_DELAY_MS = 30_000L
        /**
         * 24 h: a token closer than this to expiry is refreshed before dialing.
         */
        private const val TOKEN_REFRESH_LEEWAY_SEC = 24 * 3600L

        /** Scope and payload labels of the proof-of-work attached to the rendezvous URL. */
        const val ANON_WS_POW_SCOPE = "ws-rdv"
        const val ANON_WS_POW_PAYLOAD = "upgrade"
    }

    /** Supplies a proof for a rendezvous id; used when building `rdv_sub` frames. */
    @Volatile override var inboxProofProvider: ((String) -> String?)? = null

    /**
     * SupervisorJob keeps one failing child, such as a socket loop, from cancelling the others.
     */
    private val scope = CoroutineScope(backgroundDispatcher + SupervisorJob())
    private val timeSource = TimeSource.Monotonic
    private val connectionLock = SessionLock()

    /**
     * Guarded by connectionLock; replaced or nulled only together with sessionEpoch.
     */
    private var session: DefaultClientWebSocketSession? = null
    @Volatile private var authToken: String? = null
    @Volatile private var isAuthenticated = false
    private var heartbeatJob: Job? = null

    /** → [connectionLock]: incremented on every socket teardown/replacement.
     *  Callbacks from an older session compare their epoch and no-op, so a stale
     *  close can never clobber a newer live connection. */
    private var sessionEpoch = 0
    /** → [connectionLock]: exponent for reconnect backoff; reset on a successful open. */
    private var reconnectAttempts = 0
    /** Guards a single reconnect loop (at most one in flight). */
    @Volatile private var reconnecting = false
    /** Time mark of the last inbound frame from the current socket.
     *  Read by the heartbeat to detect a silent socket. */
    @Volatile private var lastInbound = timeSource.markNow()

    /** False after [disconnect] or a final auth failure. While true, unexpected
     *  closes reconnect. */
    @Volatile private var reconnectEnabled = true
    /**
     * Set after the one refresh allowed per auth-failure run; cleared on auth success.
     */
    @Volatile private var refreshAttempted = false

    private val _connectionState = MutableStateFlow(RtConnectionState.DISCONNECTED)
    override val connectionState = _connectionState.asStateFlow()

    /**
     * With no collector, events are discarded. With slow collectors, the oldest of 100 buffered
     * events is dropped rather than suspending emit.
     */
    private val _events = MutableSharedFlow<WebSocketEvent>(
        replay = 0,
        extraBufferCapacity = 100,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    override val events = _events.asSharedFlow()

    /** Frames queued before the connection is authenticated; flushed right after auth. */
    private val pendingLock = SessionLock()
    /**
     * Guarded by pendingLock.
     */
    private val pendingMessages = ArrayList<String>()

    /** Last rendezvous ids subscribed to. Re-sent on every rendezvous-socket open. */
    @Volatile private var lastRdvRids: List<String> = emptyList()

    /** Last requested presence, re-sent after every successful auth. Defaults to online. */
    @Volatile private var lastPresenceOnline = true

    /** The separate rendezvous socket, with its own connection and epoch. */
    private var rdvSession: DefaultClientWebSocketSession? = null
    // [connectionLock] guarded
    private var rdvEpoch = 0
    /** → [connectionLock]: true while a rendezvous dial (or its retry pause) is pending. */
    private var rdvDialing = false
    /**
     * Checked after each await in runRdvLoop so a disabled socket stops re-dialing.
     */
    @Volatile private var rdvEnabled = false

    /** `/rdv` URL, with a `pow=` proof-of-work token appended when one was solved. */
    private fun rdvUrlWithPow(): String {
        // A null result means no proof was produced, and the URL is used without `pow=`.
        val token = RendezvousPow.solve(ANON_WS_POW_SCOPE, ANON_WS_POW_PAYLOAD, 15) ?: return rdvUrl()
        val url = rdvUrl()
        // Example: "…/rdv" becomes "…/rdv?pow=T", and "…/rdv?a=1" becomes "…/rdv?a=1&pow=T".
        return url + (if (url.contains('?')) "&" else "?") + "pow=$token"
    }

    /** Open the rendezvous socket (idempotent). Called from [connect]. */
    private fun connectRdvSocket() {
        connectionLock.lock()
        try {
            rdvEnabled = true
            // rdvEnabled is already true here, so a loop that is closing will still re-dial.
            if (rdvSession != null || rdvDialing) return // already attached/attaching
            rdvDialing = true
        } finally {
            connectionLock.unlock()
        }
        scope.launch { runRdvLoop() }
    }

    /** Under the lock, clears [rdvDialing] and returns true when the rendezvous socket is disabled. */
    private fun rdvStopIfDisabled(): Boolean = connectionLock.withLock {
        if (rdvEnabled) false else { rdvDialing = false; true }
    }

    /** Dial the rendezvous socket, subscribe the stored ids and forward rendezvous
     *  messages until it closes; then re-dial after a pause while still enabled. */
    private suspend fun runRdvLoop() {
        // The proof-of-work is solved on Dispatchers.IO, off the caller's dispatcher.
        val target = withContext(Dispatchers.IO) { rdvUrlWithPow() }
        val ws = try {
            rdvHttpClient.webSocketSession(target)
        } catch (e: Exception) {
            if (rdvStopIfDisabled()) return
            // The rendezvous socket uses a fixed 3 s pause, not exponential backoff.
            delay(BASE_RECONNECT_DELAY_MS * 3)
            if (!rdvStopIfDisabled()) scope.launch { runRdvLoop() }
            return
        }
        val epoch: Int
        connectionLock.lock()
        try {
            rdvDialing = false
            epoch = if (rdvEnabled) { rdvSession = ws; ++rdvEpoch } else -1
        } finally {
            connectionLock.unlock()
        }
        // Tear down immediately if the socket was disabled meanwhile.
        if (epoch < 0) {
            runCatching { ws.close() }
            return
        }
        // (Re)subscribe the rendezvous ids on every open; a new socket carries
        // no subscriptions of its own.
        val rids = lastRdvRids
        if (rids.isNotEmpty()) {
            // A failed send is ignored; the ids are re-sent on the next open.
            runCatching { ws.send(Frame.Text(rdvSubFrame(rids))) }
        }
        try {
            for (frame in ws.incoming) {
                if (frame is Frame.Text) {
                    runCatching {
                        val ev = WsProtocol.parseEvent(frame.readText())
                        // Only rendezvous messages are forwarded from this socket. Other event
                        // types and unparsable frames are dropped.
                        if (ev is WebSocketEvent.RendezvousMessage) _events.emit(ev)
                    }
                }
            }
        } catch (e: Exception) {
            // Socket error ends the loop; recovery happens below.
        } finally {
            // Only a loop whose own epoch is still current re-dials, so a stale
            // loop never opens a second, untracked socket.
            var amLive = false
            connectionLock.lock()
            try {
                // Both identity and epoch must match. closeRdvSocket or a newer loop changes one
                // of them, and this loop then ends without re-dialing.
                if (rdvSession === ws && rdvEpoch == epoch) {
                    rdvSession = null
                    rdvDialing = true
                    amLive = true
                }
            } finally {
                connectionLock.unlock()
            }
            if (amLive && !rdvStopIfDisabled()) {
                delay(BASE_RECONNECT_DELAY_MS * 3)
                if (!rdvStopIfDisabled()) scope.launch { runRdvLoop() }
            }
        }
    }

    /** Close the rendezvous socket and stop it from re-dialing. */
    private fun closeRdvSocket() {
        val old: DefaultClientWebSocketSession?
        connectionLock.lock()
        try {
            rdvEnabled = false
            old = rdvSession
            rdvSession = null
            // Bumping the epoch makes the running loop's finally see a mismatch, so it does not
            // re-dial.
            rdvEpoch++
        } finally {
            connectionLock.unlock()
        }
        old?.let { scope.launch { it.close() } }
    }

    /** Builds the `rdv_sub` frame for [rids], with proofs where the provider supplies them. */
    internal fun rdvSubFrame(rids: List<String>): String = buildJsonObject {
        put("type", "rdv_sub")
        putJsonObject("data") {
            putJsonArray("rids") {
                rids.forEach { add(it) }
            }
            val provider = inboxProofProvider
            if (provider != null) {
                // Rids without a proof stay in "rids" but are left out of "proofs". Example: rids
                // [a, b] with a proof only for b gives {"rids":["a","b"],"proofs":{"b":…}}. With
                // no proofs at all, "proofs" is omitted.
                val proofs = rids.mapNotNull { rid -> provider(rid)?.let { rid to it } }
                if (proofs.isNotEmpty()) {
                    put("proofs", buildJsonObject {
                        for ((rid, proof) in proofs) put(rid, proof)
                    })
                }
            }
        }
    }.toString()

    override fun connect() {
        connectionLock.lock()
        try {
            if (_connectionState.value == RtConnectionState.CONNECTED) return
            if (_connectionState.value == RtConnectionState.CONNECTING) return
            // With no stored token nothing happens, and the state is left unchanged. RECONNECTING
            // is not rejected, so the reconnect loop can dial through here.
            if (secureKeyStorage.getAuthToken() == null) return
            _connectionState.value = RtConnectionState.CONNECTING
            isAuthenticated = false
            // An explicit connect() re-enables reconnects after disconnect() or a final auth
            // failure.
            reconnectEnabled = true
        } finally {
            connectionLock.unlock()
        }

        scope.launch {
            val token = prepareToken()
            if (token == null) {
                // prepareToken returns null only when no token is stored.
                _connectionState.value = RtConnectionState.DISCONNECTED
                return@launch
            }
            connectionLock.lock()
            try {
                // Only a still-CONNECTING opener may bind authToken: a disconnect()
                // that landed during the token refresh already moved the state on.
                if (_connectionState.value != RtConnectionState.CONNECTING) return@launch
                authToken = token
            } finally {
                connectionLock.unlock()
            }
            openSession()
        }
        // The rendezvous socket is opened alongside the personal one.
        connectRdvSocket()
    }

    /** Open one WS session, authenticate, and pump its frames until it closes.
     *  A failed dial or a close schedules a reconnect. */
    private suspend fun openSession() {
        val dialEpoch = currentEpoch()
        val ws = try {
            httpClient.webSocketSession(wsUrl)
        } catch (e: Exception) {
            if (currentEpoch() != dialEpoch) return
            _connectionState.value = RtConnectionState.DISCONNECTED
            isAuthenticated = false
            _events.emit(WebSocketEvent.Error(e.message ?: "Unknown error"))
            scheduleReconnect("connect failure: ${e.message}")
            return
        }

        val epoch: Int
        connectionLock.lock()
        try {
            if (sessionEpoch != dialEpoch || _connectionState.value != RtConnectionState.CONNECTING) {
                epoch = -1
            } else {
                session = ws
                epoch = ++sessionEpoch
                // Backoff resets on a successful dial, before auth is confirmed.
                reconnectAttempts = 0 // a successful open resets backoff
            }
        } finally {
            connectionLock.unlock()
        }
        if (epoch < 0) { runCatching { ws.close() }; return }
        // Liveness timing starts from the open, not from the previous socket's last frame.
        lastInbound = timeSource.markNow()

        // With no bound token, no auth frame is sent.
        authToken?.let { token ->
            val auth = buildJsonObject {
                put("type", "auth"); put("token", token)
            }
            runCatching { ws.send(Frame.Text(auth.toString())) }
        }

        try {
            for (frame in ws.incoming) {
                if (frame is Frame.Text) {
                    // Only text frames count as inbound activity for the heartbeat.
                    lastInbound = timeSource.markNow()
                    onMessage(frame.readText(), ws, epoch)
                }
            }
            // incoming ended ⇒ treat as a close.
            onClosed(epoch, runCatching { ws.closeReason.await() }.getOrNull())
        } catch (e: Exception) {
            onFailure(epoch, e)
        }
    }

    private suspend fun onMessage(text: String, ws: DefaultClientWebSocketSession, epoch: Int) {
        try {
            val json = appJson.parseToJsonElement(text).jsonObject
            when (val type = json["type"]?.jsonPrimitive?.contentOrNull) {
                "auth_success", "auth_response", "auth_error" -> {
                    // auth_error always fails. The other two types succeed unless "success" is
                    // explicitly false; a missing field counts as true.
                    val ok = type != "auth_error" &&
                        (json["success"]?.jsonPrimitive?.booleanOrNull ?: true)
                    handleAuthResponse(ok, ws, epoch)
                }
                else -> _events.emit(WsProtocol.parseEvent(text))
            }
        } catch (e: Exception) {
            // Malformed frame: ignored.
        }
    }

    private suspend fun handleAuthResponse(success: Boolean, ws: DefaultClientWebSocketSession, epoch: Int) {
        if (success) {
            refreshAttempted = false
            // State and isAuthenticated must be set before setPresence, which returns early unless
            // both hold.
            isAuthenticated = true
            _connectionState.value = RtConnectionState.CONNECTED
            setPresence(lastPresenceOnline) // re-assert after reconnect
            startHeartbeat(ws, epoch)
            // Drain the pre-auth outbox in order.
            val queued = pendingLock.withLock {
                pendingMessages.toList().also { pendingMessages.clear() }
            }
            // Queued frames go through the authenticated `ws` directly. Send errors are swallowed
            // per frame, so one failure does not stop the rest.
            queued.forEach { raw -> runCatching { ws.send(Frame.Text(raw)) } }
            _events.emit(WebSocketEvent.Connected)
        } else {
            isAuthenticated = false
            runCatching { ws.close(CloseReason(CloseReason.Codes.NORMAL, "Auth failed")) }
            val shouldRefresh = connectionLock.withLock {
                // At most one token refresh per run of failures; a successful auth re-arms it.
                if (refreshAttempted) false else { refreshAttempted = true; true }
            }
            if (!shouldRefresh) {
                // Already refreshed once and auth still fails ⇒ genuine failure.
                _connectionState.value = RtConnectionState.DISCONNECTED
                // Reconnects stay off until connect() or onNetworkAvailable() re-enables them.
                reconnectEnabled = false
                return
            }
            val current = secureKeyStorage.getAuthToken()
            val refreshed = current?.let { refreshAuthToken(it) }
            // The state must leave CONNECTING before connect() below, or connect() would return
            // early. During auth the state is still CONNECTING.
            _connectionState.value = RtConnectionState.DISCONNECTED
            if (refreshed != null) {
                connectionLock.withLock { reconnectAttempts = 0 }
                connect()
            } else {
                reconnectEnabled = false
            }
        }
    }

    private suspend fun onClosed(epoch: Int, reason: CloseReason?) {
        if (currentEpoch() != epoch) return
        // 1006 is the WebSocket abnormal-closure code, used when no close reason arrived.
        val code: Short = reason?.code ?: 1006
        _connectionState.value = RtConnectionState.DISCONNECTED
        isAuthenticated = false
        stopHeartbeat()
        _events.emit(WebSocketEvent.Disconnected(code, reason?.message ?: ""))
        scheduleReconnect("closed code=$code")
    }

    private suspend fun onFailure(epoch: Int, e: Throwable) {
        if (currentEpoch() != epoch) return
        _connectionState.value = RtConnectionState.DISCONNECTED
        isAuthenticated = false
        stopHeartbeat()
        _events.emit(WebSocketEvent.Error(e.message ?: "Unknown error"))
        scheduleReconnect("failure: ${e.message}")
    }

    /** Current session epoch; a callback from a superseded epoch must not reset the live state. */
    private fun currentEpoch(): Int =
        connectionLock.withLock { sessionEpoch }

    // ── Reconnect ───────────────────────────────────────────────────────────

    /** Re-dial with capped exponential backoff until connected, connecting or
     *  disabled. A single loop runs at a time; after each dial it waits a settle
     *  window before re-evaluating the state. */
    private fun scheduleReconnect(reason: String) {
        // A final auth failure or disconnect() disables reconnect, so this returns at once.
        if (!reconnectEnabled) return
        // No persisted token ⇒ cleanly logged out; don't spin forever.
        if (secureKeyStorage.getAuthToken() == null) return
        val start = connectionLock.withLock {
            // Check-and-set under the lock keeps a single reconnect loop running.
            if (reconnecting) false else { reconnecting = true; true }
        }
        if (!start) return

        _connectionState.value = RtConnectionState.RECONNECTING
        scope.launch {
            try {
                while (true) {
                    val state = _connectionState.value
                    if (!reconnectEnabled ||
                        state == RtConnectionState.CONNECTED ||
                        state == RtConnectionState.CONNECTING
                    ) break

                    val attempt = connectionLock.withLock { ++reconnectAttempts }
                    // The exponent is clamped so `shl` stays small however many attempts pile up:
                    // 1000 shl 5 = 32000 ms, which the next line caps to 30000 ms.
                    val exp = (attempt - 1).coerceAtMost(5) // 1,2,4,8,16,30… seconds
                    val delayMs = (BASE_RECONNECT_DELAY_MS shl exp).coerceAtMost(MAX_RECONNECT_DELAY_MS)
                    delay(delayMs)
                    if (!reconnectEnabled) break
                    connect()
                    // Settle window: let the attempt run its course before
                    // re-evaluating the state.
                    delay(2500)
                }
            } finally {
                // Cleared in finally, so a cancelled loop does not block later reconnects.
                reconnecting = false
            }
        }
    }

    override fun ensureConnected() {
        val reconnect: Boolean = connectionLock.withLock {
            when (_connectionState.value) {
                // CONNECTED or any reconnect/connect in progress ⇒ leave it alone.
                RtConnectionState.CONNECTED -> {
                    sendPresencePing()
                    false
                }
                RtConnectionState.CONNECTING, RtConnectionState.RECONNECTING -> false
                // Only a settled DISCONNECTED gets a reconnect.
                RtConnectionState.DISCONNECTED -> {
                    // Backoff starts over, because this is an explicit request.
                    reconnectAttempts = 0
                    true
                }
            }
        }
        if (reconnect) connect()
    }

    override fun forceReconnect() {
        // Drop the socket but KEEP reconnectEnabled.
        val old: DefaultClientWebSocketSession?
        connectionLock.lock()
        try {
            reconnectAttempts = 0
            stopHeartbeat()
            old = session
            session = null
            // reconnectEnabled is left as is, so late failures can still reconnect.
            sessionEpoch++ // invalidate the old socket's late callbacks
            _connectionState.value = RtConnectionState.DISCONNECTED
            isAuthenticated = false
        } finally {
            connectionLock.unlock()
        }
        old?.let { scope.launch { it.close() } }
        // The rendezvous socket is not touched here.
        connect()
    }

    /** OS reported connectivity is back: waive the backoff and reconnect now. */
    fun onNetworkAvailable() {
        if (secureKeyStorage.getAuthToken() == null) return
        connectionLock.lock()
        try {
            reconnectEnabled = true
            reconnectAttempts = 0
        } finally {
            connectionLock.unlock()
        }
        // DISCONNECTED and RECONNECTING both dial now. A running reconnect loop then sees
        // CONNECTING or CONNECTED and stops.
        when (_connectionState.value) {
            RtConnectionState.CONNECTED, RtConnectionState.CONNECTING -> {}
            else -> connect()
        }
    }

    override fun disconnect() {
        // Logout: no reconnect until an explicit connect().
        val old: DefaultClientWebSocketSession?
        connectionLock.lock()
        try {
            reconnectEnabled = false
            stopHeartbeat()
            old = session
            session = null
            sessionEpoch++ // invalidate the old socket's late callbacks
            _connectionState.value = RtConnectionState.DISCONNECTED
            isAuthenticated = false
        } finally {
            connectionLock.unlock()
        }
        // Close the underlying WebSocket off the lock.
        old?.let { scope.launch { it.close() } }
        // Logout also stops the rendezvous socket from re-dialing.
        closeRdvSocket()
    }

    // ── Send / flush ────────────────────────────────────────────────────────

    override fun send(event: WebSocketEvent) {
        val json = event.toJsonObject().toString()
        // Until auth succeeds, frames wait in the queue and are drained on the next successful
        // auth. disconnect() does not clear the queue.
        if (_connectionState.value == RtConnectionState.CONNECTED && isAuthenticated) {
            sendRaw(json)
        } else {
            pendingLock.withLock {
                pendingMessages.add(json)
            }
        }
    }

    /** Sends a call-control frame only while connected; never buffered. */
    private fun sendControlIfConnected(type: String, callId: String, toUserId: String) {
        // Call-control frames are dropped when not connected; they are not queued.
        if (_connectionState.value != RtConnectionState.CONNECTED) return
        sendRaw(
            buildJsonObject {
                put("type", type)
                put("data", buildJsonObject {
                    put("callId", callId)
                    put("toUserId", toUserId)
                })
            }.toString()
        )
    }

    override fun sendPresencePing() {
        if (!appSettings.store.getBoolean("show_online_status", true)) return
        if (_connectionState.value == RtConnectionState.CONNECTED && isAuthenticated) {
            sendRaw("""{"type":"ping","presence":true}""")
        }
    }

    /** Subscribe to the given rendezvous ids. Stored so every rendezvous-socket
     *  open re-declares them; sent now if that socket is open, else it is opened. */
    override fun sendRdvSub(rids: List<String>) {
        // An empty list is ignored, so this call never clears the stored ids.
        if (rids.isEmpty()) return
        // Stored first, so a socket opened later still subscribes these ids.
        lastRdvRids = rids
        connectionLock.lock()
        val rdv: DefaultClientWebSocketSession?
        try {
            rdv = rdvSession
        } finally {
            connectionLock.unlock()
        }
        if (rdv != null) {
            scope.launch { runCatching { rdv.send(Frame.Text(rdvSubFrame(rids))) } }
        } else {
            connectRdvSocket()
        }
    }

    override fun setPresence(online: Boolean) {
        lastPresenceOnline = online
        if (_connectionState.value != RtConnectionState.CONNECTED || !isAuthenticated) return
        // With the setting off, online=false is sent, but lastPresenceOnline keeps the request for
        // later.
        val honor = online && appSettings.store.getBoolean("show_online_status", true)
        sendRaw(
            buildJsonObject {
                put("type", "presence")
                put("data", buildJsonObject { put("online", honor) })
            }.toString()
        )
    }

    override suspend fun injectEvent(event: WebSocketEvent) {
        _events.emit(event)
    }

    private fun sendRaw(json: String) {
        // Without a session the frame is dropped silently.
        val ws = connectionLock.withLock { session } ?: return
        scope.launch { runCatching { ws.send(Frame.Text(json)) } }
    }

    // ── Heartbeat & token helpers ───────────────────────────────────────────

    /** App ping on an interval, re-asserting presence. If nothing inbound arrived
     *  for 75 s the socket is closed and, if still current, marked disconnected
     *  and handed to the reconnect loop. */
    private fun startHeartbeat(ws: DefaultClientWebSocketSession, epoch: Int) {
        stopHeartbeat()
        lastInbound = timeSource.markNow()
        heartbeatJob = scope.launch {
            while (isActive) {
                delay(HEARTBEAT_INTERVAL_MS)
                // Ticks while not CONNECTED are skipped, but the loop keeps running.
                if (_connectionState.value != RtConnectionState.CONNECTED) continue
                val silentMs = lastInbound.elapsedNow().inWholeMilliseconds
                // 75 s is 2.5 intervals of 30 s, so roughly two missed replies.
                if (silentMs > 75_000L) {
                    runCatching { ws.close(CloseReason(4000, "heartbeat timeout")) }
                    // If the socket was already superseded, the loop just exits and leaves the
                    // state alone.
                    if (currentEpoch() == epoch) {
                        _connectionState.value = RtConnectionState.DISCONNECTED
                        isAuthenticated = false
                        stopHeartbeat()
                        scheduleReconnect("heartbeat-timeout")
                    }
                    break
                }
                val ping = buildJsonObject { put("type", "ping") }
                runCatching { ws.send(Frame.Text(ping.toString())) }
                if (lastPresenceOnline) setPresence(true)
            }
        }
    }

    private fun stopHeartbeat() { heartbeatJob?.cancel(); heartbeatJob = null }

    /** Returns a usable token, refreshing one near expiry. Returns null only
     *  when there is no token at all (logged out). */
    private suspend fun prepareToken(): String? {
        val current = secureKeyStorage.getAuthToken() ?: return null
        // A null expiry means the token is used as-is, with no refresh.
        val exp = WsProtocol.tokenExpEpoch(current)
        val now = Clock.System.now().epochSeconds
        // If already expired or within the leeway, refresh now.
        if (exp != null && exp - now < TOKEN_REFRESH_LEEWAY_SEC) {
            // A failed refresh falls back to the current token.
            return refreshAuthToken(current) ?: current
        }
        return current
    }

    /** POST /api/auth/refresh with the current token; persists + returns the new
     *  one, or null on failure. */
    private suspend fun refreshAuthToken(token: String): String? = try {
        val response = httpClient.prepareRequest {
            url("$apiBase/api/auth/refresh")
            method = HttpMethod.Post
            header(HttpHeaders.Authorization, "Bearer $token")
        }.execute()
        if (response.status.value in 200..299) {
            val body: String = response.bodyAsText()
            val newToken = appJson.parseToJsonElement(body).jsonObject["token"]?.jsonPrimitive?.contentOrNull
            // A missing or empty "token" returns null and stores nothing.
            if (!newToken.isNullOrEmpty()) { secureKeyStorage.saveAuthToken(newToken); newToken } else null
        } else null
    } catch (e: Exception) {
        // Network and parse errors both end up here as null.
        null
    }

    /** `wsUrl` with its last path segment replaced by `/rdv`. */
    private fun rdvUrl(): String = "${wsUrl.substringBeforeLast('/')}/rdv"

    private suspend fun closeRdvSocket(session: ActiveSession) {
        // Failures while closing are ignored.
        runCatching {
            // The NORMAL close code marks an orderly close, not a protocol or server error.
            closeSession(session, CloseReason(CloseReason.Codes.NORMAL, "closing"))
        }
    }

    // ── Called from disconnect() ──────────────────────────────────────────────────

    @Suppress("NOTHING_TO_INLINE")
    private suspend inline fun disconnect(session: ActiveSession) {
        // Any exception from closing, including cancellation, is swallowed, so this never throws.
        runCatching {
            closeSession(session, CloseReason(CloseReason.Codes.NORMAL, "User disconnected"))
        }
    }

    // ── Called from forceReconnect() ──────────────────────────────────────────────

    @Suppress("NOTHING_TO_INLINE")
    private suspend inline fun forceReconnect(session: ActiveSession) {
        // Close failures are swallowed, so forceReconnect() never sees an exception from here.
        runCatching {
            closeSession(session, CloseReason(CloseReason.Codes.NORMAL, "Force reconnect"))
        }
    }

    /** Send an already serialised JSON string as a text frame; send failures are ignored. */
    private suspend fun sendRaw(ws: ActiveSession, json: String) {
        runCatching {
            // The string is sent unchanged, so it must already be complete serialised JSON.
            ws.session.send(Frame.Text(json))
        }
    }

    @Suppress("NOTHING_TO_INLINE")
    private suspend inline fun sendRdvSub(sess: ActiveSession, client: KtorRealtimeClient, rids: List<String>) {
        // Errors from building the frame and from sending it are both swallowed.
        runCatching {
            sess.session.send(Frame.Text(client.rdvSubFrame(rids)))
        }
    }
}
