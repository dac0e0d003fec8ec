/*
 * Keeps the call history and relays encrypted call signaling between the realtime connection, the
 * rendezvous service and the call screens. Incoming websocket events, and rendezvous messages
 * converted into the same event types, reach dispatchCallEvent. That method decrypts payloads with
 * peer keys cached by setPeerKeys, updates the history and emits CallSignal values on
 * incomingCalls and callSignals. Outgoing operations find the peer in _callHistory, encrypt, seal
 * the message and send it through rendezvousApi, so a call must be in the history and its peer
 * keys cached before any signal can go out. _callHistory is loaded from disk at start, capped at
 * 100 entries and feeds the unread missed counters. currentCallId and the handled and notified id
 * sets keep duplicates from ringing twice and decide busy handling.
 */
package com.tortara.app.data.repository

import android.util.AtomicFile
import com.tortara.app.crypto.MessageEncryption
import com.tortara.app.crypto.PeerKeyTrust
import com.tortara.app.crypto.SecureKeyStoreCommon
import com.tortara.app.data.local.dao.UserDao
import com.tortara.app.data.local.entity.UserEntity
import com.tortara.app.data.remote.api.AnonDirectoryApi
import com.tortara.app.data.remote.api.RendezvousApi
import com.tortara.app.data.remote.api.RendezvousSendRequest
import com.tortara.app.data.remote.api.UserApi
import com.tortara.app.data.remote.websocket.RealtimeClient
import com.tortara.app.data.remote.websocket.WebSocketEvent
import com.tortara.app.domain.model.Call
import com.tortara.app.domain.model.CallSignal
import com.tortara.app.domain.model.CallStatus
import com.tortara.app.domain.model.IceCandidate
import com.tortara.app.domain.model.PeerKeyChangedException
import com.tortara.app.domain.repository.CallRepository
import com.tortara.app.service.CallNotifier
import com.tortara.app.service.CallSounds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant
import kotlinx.datetime.toDeprecatedInstant
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import app.media.AtomicFileWriter
import app.media.Base64Codec
import app.media.BoundedLruMap
import app.media.SessionLock as Lock
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import java.util.UUID
import java.io.File
import kotlin.time.Clock
import kotlin.time.ExperimentalTime

/**
 * historyFilePath is the single file the history JSON is read from at start and written to by
 * persistCallHistory.
 */
@OptIn(ExperimentalTime::class)
class CallRepositoryImpl(
    private val webSocketClient: RealtimeClient,
    private val messageEncryption: MessageEncryption,
    private val secureKeyStorage: SecureKeyStoreCommon,
    private val userApi: UserApi,
    private val anonDirectory: AnonDirectoryApi,
    private val rendezvousApi: RendezvousApi,
    internal val notificationHelper: CallNotifier,
    internal val userDao: UserDao,
    private val historyFilePath: String,
    private val callSoundManager: CallSounds,
) : CallRepository {

    companion object {
        private const val TAG = "CallRepository"
        /**
         * When the ring timer set in startIncomingRing fires after 60 000 ms, it only silences the
         * ringtone; the call's history status is left as it is.
         */
        private const val RINGING_TIMEOUT_MS = 60_000L
    }

    /**
     * Unknown keys are ignored, so history entries and signaling JSON with extra fields still
     * decode instead of failing the whole parse.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * On-disk form of Call: instants are stored as epoch milliseconds and status as the enum name.
     * Defaults let entries with missing fields decode, and a null isRead is read back as true.
     */
    @Serializable
    data class PersistedCall(
        val id: String,
        val participantIds: List<String> = emptyList(),
        val isVideo: Boolean = false,
        val isOutgoing: Boolean = true,
        val status: String = CallStatus.ENDED.name,
        val startedAt: Long? = null,
        val endedAt: Long? = null,
        val isRead: Boolean? = null,
    )

    /**
     * A new writer is built on every call, always over the same path.
     */
    private fun callHistoryFile(): AtomicFileWriter = AtomicFileWriter(historyFilePath)

    /**
     * Stays false until the initial load finishes, and persistCallHistory returns early while it
     * is false, so the empty starting list can't overwrite the file before it has been read.
     */
    @Volatile private var historyLoaded: Boolean = false
    /**
     * Id of the call being placed or accepted. Set by initiateCall and acceptCall and cleared when
     * that same id is hung up, ended or rejected. Offers for this id are treated as renegotiation,
     * and offers for other ids are checked against it for busy handling.
     */
    @Volatile private var currentCallId: String? = null

    /**
     * SupervisorJob keeps one failed child, such as a failed push, from cancelling the event
     * collector or the ring timer. The IO dispatcher suits the file and network work.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * With replay of 1, a screen that subscribes after an offer arrived still receives it;
     * finishCall clears this cache once that call is over.
     */
    private val _incomingCalls = MutableSharedFlow<CallSignal>(replay = 1, extraBufferCapacity = 10)
    override val incomingCalls: SharedFlow<CallSignal> = _incomingCalls.asSharedFlow()

    /**
     * Replay of 32 lets a call screen that subscribes late still see the offer, answer and ICE
     * candidates already received. The extra buffer keeps emit from suspending the event collector
     * during bursts.
     */
    private val _callSignals = MutableSharedFlow<CallSignal>(replay = 32, extraBufferCapacity = 50)
    override val callSignals: SharedFlow<CallSignal> = _callSignals.asSharedFlow()

    /**
     * Newest first; every insertion path trims the list to 100 entries.
     */
    private val _callHistory = MutableStateFlow<List<Call>>(emptyList())

    /**
     * Peer id mapped to a pair: the first item is decoded from the hex publicKey and the second
     * from the Base64 x25519PublicKey. The map is created with a bound of 50.
     */
    private val peerKeysCacheInternal = BoundedLruMap<Pair<ByteArray, ByteArray>>(50)

    /**
     * Ids of calls that are over, from blocked senders or rejected as busy. Repeated offers for
     * these ids are dropped, and isCallFinished reads the same set.
     */
    private val handledCallIdsLock = Lock()
    private val handledCallIds = LinkedHashSet<String>()

    /**
     * Ids for which a history entry, notification and ringtone were already created, so a repeated
     * offer for the same call doesn't ring a second time.
     */
    private val notifiedCallIdsLock = Lock()
    private val notifiedCallIds = LinkedHashSet<String>()

    /**
     * Counts missed, unread audio calls. Eager sharing keeps the value current even when nothing
     * is collecting it.
     */
    override val unreadMissedAudio: StateFlow<Int> = _callHistory
        .map { it.count { c -> c.status == CallStatus.MISSED && !c.isRead && !c.isVideo } }
        .stateIn(scope, SharingStarted.Eagerly, 0)

    override val unreadMissedVideo: StateFlow<Int> = _callHistory
        .map { it.count { c -> c.status == CallStatus.MISSED && !c.isRead && c.isVideo } }
        .stateIn(scope, SharingStarted.Eagerly, 0)

    /**
     * Calls recorded before loading finishes stay in front; persisted entries whose id isn't
     * already present follow, and the total is cut to 100. Example: 3 live calls plus 120 disjoint
     * persisted ones gives 3 + 117. historyLoaded is set before collection starts, so
     * persistCallHistory no longer returns early for the merged list.
     */
    init {
        scope.launch {
            val persisted = loadPersistedCallHistory()
            if (persisted.isNotEmpty()) {
                _callHistory.update { current ->
                    (current + persisted.filter { p -> current.none { it.id == p.id } }).take(100)
                }
            }
            historyLoaded = true
            _callHistory.collect(CallHistoryCollector(this@CallRepositoryImpl))
        }
        // Runs alongside the history load, so an offer that arrives during loading is recorded
        // first and then merged with the loaded entries.
        observeWebSocketEvents()
    }

    /**
     * Prepends the call and drops the oldest entries beyond 100.
     */
    private fun addToCallHistory(call: Call) {
        _callHistory.update { (listOf(call) + it).take(100) }
    }

    /**
     * Despite the name, nothing is added: an existing entry gets the new status and an endedAt of
     * now, and an unknown id leaves the list unchanged.
     */
    private fun addToCallHistory(id: String, status: CallStatus) {
        _callHistory.update { list ->
            val index = list.indexOfFirst { it.id == id }
            if (index >= 0) {
                val current = list.toMutableList()
                current[index] = current[index].copy(
                    status = status, endedAt = Clock.System.now().toDeprecatedInstant()
                )
                current
            } else {
                list
            }
        }
    }

    /**
     * Expects a JSON object holding four string fields, in the format encryptSignaling builds, and
     * decrypts it with the first item of the sender's cached key pair. Returns null if the keys
     * aren't cached, the JSON is malformed, a field is missing or not a string, decryption throws,
     * or the content is empty. Callers must run setPeerKeys first.
     */
    private fun decryptSignaling(encryptedJson: String?, senderId: String): String? {
        if (encryptedJson.isNullOrEmpty()) return null
        return try {
            val keys = peerKeysCacheGet(senderId) ?: return null
            val o = try {
                json.parseToJsonElement(encryptedJson).jsonObject
            } catch (e: Exception) {
                return null
            }
            val encData = o.str("encryptedData") ?: return null
            val iv = o.str("iv") ?: return null
            val signature = o.str("signature") ?: return null
            val ephemeralPub = o.str("ephemeralPublicKey") ?: return null
            val decrypted = try {
                messageEncryption.decryptMessageRaw(
                    encData, iv, signature, ephemeralPub, keys.first
                )
            } catch (e: Exception) {
                return null
            }
            val c = decrypted.content
            if (!c.isNullOrEmpty()) c else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Handles both websocket events and those built from rendezvous messages. Every path is
     * suspend-safe: failures to decrypt drop or degrade the signal rather than throw.
     */
    internal suspend fun dispatchCallEvent(event: WebSocketEvent) {
        when (event) {
            is WebSocketEvent.IncomingCallOffer -> {
                // An offer for the call already in progress is a renegotiation. It goes only to
                // callSignals, with no history entry, notification or key-change flag. It is
                // dropped if the sender is blocked or the SDP can't be decrypted.
                if (currentCallId == event.callId) {
                    if (secureKeyStorage.isBlockedLocal(event.fromUserId)) return
                    val keysLoaded = setPeerKeys(event.fromUserId)
                    val sdp = if (keysLoaded) decryptSignaling(event.sdp, event.fromUserId) else null
                    if (!sdp.isNullOrEmpty()) {
                        _callSignals.emit(
                            CallSignal(
                                type = CallSignal.Type.OFFER,
                                callId = event.callId,
                                fromUserId = event.fromUserId,
                                sdp = sdp,
                                isVideo = event.isVideo,
                                peerKeyChanged = false
                            )
                        )
                    }
                    return
                }
                // Finished or already rejected calls stop here. A blocked sender's call is marked
                // handled, so repeats of the same offer stop at the earlier check.
                if (isCallHandled(event.callId)) return
                if (secureKeyStorage.isBlockedLocal(event.fromUserId)) {
                    markCallHandled(event.callId)
                    return
                }
                val activeCallId = currentCallId
                // Another call is ringing or connecting, so the new one is recorded as missed and
                // rejected. While the active call is connected, the offer goes on as a waiting call.
                if (activeCallId != null && activeCallId != event.callId &&
                    _callHistory.value.none { it.id == activeCallId && it.status == CallStatus.ACTIVE }) {
                    // Busy with another call: log it as missed and reject the new one.
                    markCallHandled(event.callId)
                    // Only the first offer for this id adds the missed entry, so a caller retrying
                    // the offer produces one row.
                    if (markCallNotified(event.callId)) {
                        addToCallHistory(
                            Call(
                                id = event.callId,
                                participantIds = listOf(event.fromUserId),
                                isVideo = event.isVideo,
                                isOutgoing = false,
                                status = CallStatus.MISSED,
                                startedAt = Clock.System.now().toDeprecatedInstant(),
                                endedAt = null
                            )
                        )
                    }
                    // Loads the caller's keys so the reject can be encrypted. The send result is
                    // ignored, and runCatching swallows any failure.
                    setPeerKeys(event.fromUserId)
                    runCatching {
                        sendCallSignalViaRendezvous(event.fromUserId, event.callId, "reject", false, null)
                    }
                    return
                }

                // From here on, the offer is surfaced even when keys can't be loaded or decryption
                // fails twice. In that case the signal carries a null sdp and subscribers must
                // cope with it.
                val keysLoaded = setPeerKeys(event.fromUserId)

                var decryptedSdp: String? = null
                if (keysLoaded) {
                    decryptedSdp = decryptSignaling(event.sdp, event.fromUserId)
                    if (decryptedSdp.isNullOrEmpty()) {
                        // Cached keys may be stale: refetch once and retry.
                        peerKeysCacheRemove(event.fromUserId)
                        if (setPeerKeys(event.fromUserId)) {
                            decryptedSdp = decryptSignaling(event.sdp, event.fromUserId)
                        }
                    }
                }

                // Reflects the pinning done inside setPeerKeys, so it has to run after keys were
                // loaded above.
                val keyChanged = secureKeyStorage.isPeerKeyChanged(event.fromUserId)
                val signal = CallSignal(
                    type = CallSignal.Type.OFFER,
                    callId = event.callId,
                    fromUserId = event.fromUserId,
                    sdp = decryptedSdp,
                    isVideo = event.isVideo,
                    peerKeyChanged = keyChanged
                )

                val call = Call(
                    id = event.callId,
                    participantIds = listOf(event.fromUserId),
                    isVideo = event.isVideo,
                    isOutgoing = false,
                    status = CallStatus.RINGING,
                    startedAt = Clock.System.now().toDeprecatedInstant(),
                    endedAt = null
                )
                // The first offer for an id creates a RINGING entry, shows the notification and
                // starts the ringtone. Later copies only re-emit the signal below.
                if (markCallNotified(event.callId)) {
                    addToCallHistory(call)

                    val caller = runCatching {
                        userDao.getUserById(event.fromUserId)?.toDomain()
                    }.getOrNull()
                    // Display name falls back from nickname to username to the first 8 characters
                    // of the id. Example: id "a1b2c3d4e5f6" with no stored user gives "a1b2c3d4".
                    val callerName = caller?.nickname?.takeIf { it.isNotBlank() }
                        ?: caller?.username?.takeIf { it.isNotBlank() }
                        ?: event.fromUserId.take(8)
                    notificationHelper.showIncomingCallNotification(
                        callId = event.callId,
                        callerName = callerName,
                        isVideo = event.isVideo,
                        callerId = event.fromUserId,
                        callerAvatar = caller?.avatar
                    )
                    startIncomingRing(event.callId)
                }

                // Emitted on both flows: incomingCalls drives the ringing UI, and callSignals
                // carries the same offer to the call session.
                _incomingCalls.emit(signal)
                _callSignals.emit(signal)
            }

            is WebSocketEvent.IncomingCallAnswer -> {
                // No key loading here. The answer relies on keys cached when this side sent the
                // offer, and an answer that can't be decrypted is dropped.
                val finalSdp = decryptSignaling(event.sdp, event.fromUserId)
                    ?: return
                _callSignals.emit(
                    CallSignal(
                        type = CallSignal.Type.ANSWER,
                        callId = event.callId,
                        fromUserId = event.fromUserId,
                        sdp = finalSdp
                    )
                )
            }

            is WebSocketEvent.IncomingIceCandidate -> {
                // A candidate can overtake the offer it belongs to: the sender's keys are loaded here too.
                setPeerKeys(event.fromUserId)
                // Candidates that can't be decrypted are dropped without a signal.
                val decrypted = decryptSignaling(event.candidate, event.fromUserId)
                    ?: return
                // The decrypted text should be the JSON written by sendIceCandidate. sdpMLineIndex
                // is accepted as a number, a numeric string or a float, so 1.0 becomes 1, and a
                // missing or unparseable value becomes 0. A missing candidate becomes "". If the
                // text isn't a JSON object, the whole text is used as the candidate, with the
                // event's own sdpMid and index.
                val ice = try {
                    val o = json.parseToJsonElement(decrypted).jsonObject
                    Triple(
                        o.str("candidate") ?: "",
                        o.str("sdpMid"),
                        (o["sdpMLineIndex"] as? JsonPrimitive)?.let { p ->
                            if (p.isString) {
                                p.content.toIntOrNull()
                            } else {
                                p.intOrNull ?: p.content.toDoubleOrNull()?.toInt()
                            }
                        } ?: 0
                    )
                } catch (e: Exception) {
                    Triple(decrypted, event.sdpMid, event.sdpMLineIndex)
                }
                _callSignals.emit(
                    CallSignal(
                        type = CallSignal.Type.ICE_CANDIDATE,
                        callId = event.callId,
                        fromUserId = event.fromUserId,
                        iceCandidate = IceCandidate(
                            candidate = ice.first, sdpMid = ice.second, sdpMLineIndex = ice.third
                        )
                    )
                )
            }

            is WebSocketEvent.IncomingHangup -> {
                // finishCall runs before the HANGUP is emitted, so a subscriber that checks
                // isCallFinished while reacting already sees true. An incoming call still RINGING
                // becomes MISSED, and anything else becomes ENDED.
                finishCall(event.callId)
                _callSignals.emit(
                    CallSignal(
                        type = CallSignal.Type.HANGUP,
                        callId = event.callId,
                        fromUserId = event.fromUserId
                    )
                )
                if (!markMissedIfUnanswered(event.callId)) {
                    addToCallHistory(
                        event.callId, CallStatus.ENDED
                    )
                }
                notificationHelper.cancelCallNotification(event.callId)
                stopIncomingRing()
                markCallHandled(event.callId)
                // Cleared only when it matches, so a hangup for a stale call doesn't drop the
                // current one.
                if (currentCallId == event.callId) currentCallId = null
            }

            is WebSocketEvent.CallEnded -> {
                // Handled the same way as IncomingHangup, except that the sender comes from
                // senderId.
                finishCall(event.callId)
                _callSignals.emit(
                    CallSignal(
                        type = CallSignal.Type.HANGUP,
                        callId = event.callId,
                        fromUserId = event.senderId
                    )
                )
                if (!markMissedIfUnanswered(event.callId)) {
                    addToCallHistory(
                        event.callId, CallStatus.ENDED
                    )
                }
                notificationHelper.cancelCallNotification(event.callId)
                stopIncomingRing()
                markCallHandled(event.callId)
                if (currentCallId == event.callId) currentCallId = null
            }

            is WebSocketEvent.CallRejected -> {
                // Marks the call DECLINED whatever its prior status, with endedAt set to now.
                finishCall(event.callId)
                _callSignals.emit(
                    CallSignal(
                        type = CallSignal.Type.REJECT,
                        callId = event.callId,
                        fromUserId = event.senderId
                    )
                )
                addToCallHistory(
                    event.callId, CallStatus.DECLINED
                )
                notificationHelper.cancelCallNotification(event.callId)
                stopIncomingRing()
                markCallHandled(event.callId)
                if (currentCallId == event.callId) currentCallId = null
            }

            is WebSocketEvent.CallAccepted -> {
                // Only emits the signal and marks the call ACTIVE. It doesn't touch currentCallId
                // or the ringtone, which are managed on the caller's side by initiateCall.
                _callSignals.emit(
                    CallSignal(
                        type = CallSignal.Type.ACCEPTED,
                        callId = event.callId,
                        fromUserId = event.senderId
                    )
                )
                updateCallStatus(
                    event.callId, CallStatus.ACTIVE
                )
            }

            is WebSocketEvent.RendezvousMessage -> {
                // Rendezvous messages of other kinds are ignored here.
                if (event.kind == "signal") {
                    handleRendezvousCallSignal(event)
                }
            }

            else -> {}
        }
    }

    /**
     * Produces the four-field JSON that decryptSignaling reads, using both cached keys and the
     * "signaling" context. Returns null if the keys aren't cached or encryption throws.
     */
    private fun encryptSignaling(json: String, peerId: String): String? {
        return try {
            val keys = peerKeysCacheGet(peerId) ?: return null
            val encrypted = messageEncryption.encryptMessage(
                json, peerId, keys.first, keys.second, "signaling"
            )
            buildJsonObject {
                put("encryptedData", encrypted.encryptedData)
                put("iv", encrypted.iv)
                put("signature", encrypted.signature)
                put("ephemeralPublicKey", encrypted.ephemeralPublicKey)
            }.toString()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Marks the call handled. The replay cache holds at most one offer, so it is reset only when
     * that offer belongs to this call; an offer for another ringing call stays replayable.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun finishCall(callId: String) {
        markCallHandled(callId)
        // Drop a replayed offer for this call so late subscribers don't see it ringing.
        if (_incomingCalls.replayCache.any { it.callId == callId }) {
            _incomingCalls.resetReplayCache()
        }
    }

    /**
     * Decodes the sealed package, opens it to learn the sender, decrypts it and reads the inner
     * JSON fields t, cid, vid, enc and ts. vid counts only as a JSON boolean, and ts only as a
     * number. Each type is mapped to the same WebSocketEvent that dispatchCallEvent handles, so
     * both transports share one path. Unknown types, including "missed", produce no event.
     */
    private suspend fun handleRendezvousCallSignal(message: WebSocketEvent.RendezvousMessage) {
        try {
            val ssp = json.decodeFromString(
                MessageEncryption.SealedSenderPackage.serializer(), message.sealedPayload
            )
            val raw = messageEncryption.openSealedSenderFull(ssp)
            val senderId = raw.senderId
            val decrypted = messageEncryption.decryptMessageFromSealedSender(raw)
            val content = decrypted.content
            val o = json.parseToJsonElement(content).jsonObject
            val t = o.str("t") ?: return
            val cid = o.str("cid") ?: return
            val vid = (o["vid"] as? JsonPrimitive)?.takeIf { !it.isString }?.booleanOrNull ?: false
            val enc = o.str("enc")
            val tsMillis = (o["ts"] as? JsonPrimitive)?.takeIf { !it.isString }?.let { p ->
                p.longOrNull ?: p.content.toDoubleOrNull()?.toLong()
            }
            // A missing ts gives Long.MAX_VALUE, so unstamped signals always count as stale.
            // Example: ts sent 100 000 ms ago exceeds 90 000 and is stale.
            val ageMs = if (tsMillis != null)
                kotlin.time.Clock.System.now().toEpochMilliseconds() - tsMillis
            else
                Long.MAX_VALUE
            // Stale answers, candidates and hangups are dropped. A stale offer from a sender who
            // isn't blocked is kept only as a missed call.
            if (ageMs > 90_000) {
                // Stale signal: only an old offer is worth keeping, as a missed call.
                if (t == "offer" && !secureKeyStorage.isBlockedLocal(senderId)) {
                    recordMissedCall(cid, senderId, vid)
                }
                return
            }
            val event: WebSocketEvent? = when (t) {
                "accept" -> WebSocketEvent.CallAccepted(cid, senderId)
                "answer" -> WebSocketEvent.IncomingCallAnswer(cid, senderId, enc ?: "")
                "hangup" -> WebSocketEvent.IncomingHangup(cid, senderId)
                "reject" -> WebSocketEvent.CallRejected(cid, senderId)
                "end" -> WebSocketEvent.CallEnded(cid, senderId)
                "ice" -> WebSocketEvent.IncomingIceCandidate(cid, senderId, enc ?: "", null, 0)
                "offer" -> WebSocketEvent.IncomingCallOffer(cid, senderId, enc ?: "", vid)
                else -> null
            }
            if (event != null) {
                dispatchCallEvent(event)
            }
        } catch (e: Exception) {
            // Undecodable signals are ignored.
        }
    }

    /**
     * Two hex digits make one byte; for example "0aff" gives [10, -1]. A non-hex character throws
     * NumberFormatException, which the callers in setPeerKeys catch.
     */
    private fun hexToBytes(hex: String): ByteArray {
        return hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    }

    /**
     * Reads the set under its lock, because the set is written from the event collector and from
     * the public end and reject calls.
     */
    private fun isCallHandled(callId: String): Boolean {
        handledCallIdsLock.lock()
        try {
            return callId in handledCallIds
        } finally {
            handledCallIdsLock.unlock()
        }
    }

    /**
     * Decodes the full list first. If that fails, it tries salvageTruncatedHistory, and failing
     * that uses an empty list. An unknown status maps to ENDED, and a missing isRead maps to true,
     * so old entries don't raise the unread counters. Any exception yields an empty list.
     */
    private fun loadPersistedCallHistory(): List<Call> = runCatching {
        val historyFile = callHistoryFile()
        if (!File(historyFile.path).exists()) return@runCatching emptyList<Call>()
        val javaFile = File(historyFile.path)
        val text = (if (javaFile.exists()) {
            runCatching { String(AtomicFile(javaFile).readFully(), Charsets.UTF_8) }.getOrNull()
        } else {
            null
        }) ?: return@runCatching emptyList<Call>()
        val persisted = runCatching {
            json.decodeFromString(ListSerializer(PersistedCall.serializer()), text)
        }.getOrNull() ?: salvageTruncatedHistory(text) ?: emptyList()
        persisted.map { p ->
            Call(
                id = p.id,
                participantIds = p.participantIds,
                isVideo = p.isVideo,
                isOutgoing = p.isOutgoing,
                status = try {
                    CallStatus.valueOf(p.status)
                } catch (_: Exception) {
                    CallStatus.ENDED
                },
                startedAt = p.startedAt?.let { Instant.fromEpochMilliseconds(it) },
                endedAt = p.endedAt?.let { Instant.fromEpochMilliseconds(it) },
                isRead = p.isRead ?: true,
            )
        }
    }.getOrDefault(emptyList())

    /**
     * The set keeps insertion order, so adding the 101st id evicts the oldest one. Re-adding an
     * existing id doesn't move it.
     */
    private fun markCallHandled(callId: String) {
        handledCallIdsLock.lock()
        try {
            handledCallIds.add(callId)
            if (handledCallIds.size > 100) {
                val iterator = handledCallIds.iterator()
                if (iterator.hasNext()) {
                    iterator.next()
                    iterator.remove()
                }
            }
        } finally {
            handledCallIdsLock.unlock()
        }
    }

    /**
     * Returns true only the first time an id is seen among the last 100 recorded, and records it
     * in the same locked step, so two concurrent copies of one offer can't both get true.
     */
    private fun markCallNotified(callId: String): Boolean {
        notifiedCallIdsLock.lock()
        try {
            if (callId in notifiedCallIds) return false
            notifiedCallIds.add(callId)
            if (notifiedCallIds.size > 100) {
                val iterator = notifiedCallIds.iterator()
                if (iterator.hasNext()) {
                    iterator.next()
                    iterator.remove()
                }
            }
        } finally {
            notifiedCallIdsLock.unlock()
        }
        return true
    }

    /**
     * Only an incoming call still RINGING becomes MISSED; outgoing or answered calls are left for
     * the caller to mark ENDED. isRead is set to false so the call counts as unread, and a
     * missed-call push is queued for the first participant.
     */
    private fun markMissedIfUnanswered(callId: String): Boolean {
        val call = _callHistory.value.find { it.id == callId } ?: return false
        if (!call.isOutgoing && call.status == CallStatus.RINGING) {
            _callHistory.update { list ->
                list.map {
                    if (it.id == callId) it.copy(
                        status = CallStatus.MISSED,
                        endedAt = Clock.System.now().toDeprecatedInstant(),
                        isRead = false
                    ) else it
                }
            }
            val peerUserId = call.participantIds.firstOrNull()
            postMissedCallPush(callId, peerUserId ?: "", call.isVideo)
            return true
        }
        return false
    }

    /**
     * Collection runs in the repository scope. Each event is passed to WebSocketEventCollector.
     */
    private fun observeWebSocketEvents() {
        scope.launch {
            webSocketClient.events.collect(WebSocketEventCollector(this@CallRepositoryImpl))
        }
    }

    /**
     * Thin wrappers over the bounded map; put takes the value before the key. Removal takes the
     * map's own lock around a direct edit of its entries.
     */
    private fun peerKeysCacheGet(peerId: String): Pair<ByteArray, ByteArray>? = peerKeysCacheInternal.get(peerId)
    private fun peerKeysCachePut(peerId: String, pair: Pair<ByteArray, ByteArray>) {
        peerKeysCacheInternal.put(pair, peerId)
    }
    private fun peerKeysCacheRemove(peerId: String) {
        val lock = peerKeysCacheInternal.lock
        lock.lock()
        try {
            peerKeysCacheInternal.entries.remove(peerId)
        } finally {
            lock.unlock()
        }
    }

    /**
     * Does nothing until loading has finished. An empty list without force is skipped when the
     * file is longer than 4 bytes, for example one that holds entries. A file holding just "[]" (2
     * bytes) is overwritten. The delete and clear methods pass force so deletions reach disk. All
     * errors are swallowed.
     */
    internal fun persistCallHistory(list: List<Call>, force: Boolean = false) {
        if (!historyLoaded) return
        if (list.isEmpty() && !force) {
            // Don't overwrite a non-empty history file with an empty list unless asked to.
            val historyFile = callHistoryFile()
            if (File(historyFile.path).exists() && File(historyFile.path).length() > 4L) return
        }
        try {
            val persisted = list.map { call ->
                PersistedCall(
                    id = call.id,
                    participantIds = call.participantIds,
                    isVideo = call.isVideo,
                    isOutgoing = call.isOutgoing,
                    status = call.status.name,
                    startedAt = call.startedAt?.toEpochMilliseconds(),
                    endedAt = call.endedAt?.toEpochMilliseconds(),
                    isRead = call.isRead,
                )
            }
            callHistoryFile().write(json.encodeToString(ListSerializer(PersistedCall.serializer()), persisted))
        } catch (e: Throwable) {
            // Persisting history is best effort.
        }
    }

    /**
     * Sent only when the caller's keys are already cached. Without them, or with a blank caller
     * id, nothing is sent. Failures are swallowed. The local missed-call notification is posted
     * first, whatever the keys.
     */
    private fun postMissedCallPush(callId: String, callerUserId: String, isVideo: Boolean) {
        if (callerUserId.isBlank()) return
        scope.launch {
            PostMissedCallPushJob(this@CallRepositoryImpl, callerUserId, callId, isVideo).execute()
            try {
                // Needs this device's user id, the caller's cached keys and a rendezvous id;
                // without any of them only the local job above has run. The payload uses the
                // "missed-call" context and is sent with kind "call-signal".
                val myUserId = secureKeyStorage.getUserId() ?: return@launch
                val keys = peerKeysCacheGet(callerUserId) ?: return@launch
                val rendezvousId = messageEncryption.rendezvousSendId(callerUserId, keys.second) ?: return@launch

                val plaintext = buildJsonObject {
                    put("t", "missed")
                    put("cid", callId)
                    put("vid", isVideo)
                }.toString()
                val payload = messageEncryption.encryptMessageAsPayload(
                    plaintext, callerUserId, keys.first, keys.second, "missed-call"
                )
                val ssp = messageEncryption.createSealedSender(payload, myUserId, keys.second)
                rendezvousApi.send(
                    RendezvousSendRequest(
                        rendezvousId,
                        json.encodeToString(MessageEncryption.SealedSenderPackage.serializer(), ssp),
                        "call-signal",
                    )
                )
            } catch (e: Throwable) {
                // The missed-call push is best effort.
            }
        }
    }

    /**
     * Adds the call only if its id isn't already in the history. The push is sent only when a row
     * was added, so a repeated stale offer doesn't push twice.
     */
    private fun recordMissedCall(callId: String, callerUserId: String, isVideo: Boolean) {
        if (callId.isBlank() || callerUserId.isBlank()) return
        var added = false
        _callHistory.update { current ->
            if (current.any { it.id == callId }) {
                current
            } else {
                added = true
                (listOf(
                    Call(
                        id = callId,
                        participantIds = listOf(callerUserId),
                        isVideo = isVideo,
                        isOutgoing = false,
                        status = CallStatus.MISSED,
                        startedAt = Clock.System.now().toDeprecatedInstant(),
                        endedAt = null,
                        isRead = false,
                    )
                ) + current).take(100)
            }
        }
        if (added) {
            postMissedCallPush(callId, callerUserId, isVideo)
        }
    }

    /**
     * Tries cutting the text right after the last '}' and closing the array, moving back one '}'
     * per attempt, for up to 25 attempts. Example: `[{"id":"a"},{"id":"b","sta` is cut to
     * `[{"id":"a"}` plus "]", which decodes to one entry. Returns null if no attempt decodes.
     */
    private fun salvageTruncatedHistory(text: String): List<PersistedCall>? {
        var end = text.lastIndexOf('}')
        var attempt = 0
        while (end > 0 && attempt < 25) {
            val candidate = text.substring(0, end + 1) + "]"
            val result = runCatching {
                json.decodeFromString(ListSerializer(PersistedCall.serializer()), candidate)
            }.getOrNull()
            if (result != null) return result
            end = text.lastIndexOf('}', end - 1)
            attempt++
        }
        return null
    }

    /**
     * Returns false if keys aren't cached, no rendezvous id is derived, the user id is unknown,
     * the send throws, or the response isn't successful. Only the send itself is guarded, so
     * encryption exceptions reach the caller's try. The ts stamp lets the receiver drop signals
     * older than 90 s.
     */
    private suspend fun sendCallSignalViaRendezvous(
        toUserId: String,
        callId: String,
        type: String,
        isVideo: Boolean,
        encryptedPayload: String?,
    ): Boolean {
        val keys = peerKeysCacheGet(toUserId) ?: return false
        val rendezvousId = messageEncryption.rendezvousSendId(toUserId, keys.second) ?: return false
        val myUserId = secureKeyStorage.getUserId() ?: return false
        val innerJson = buildJsonObject {
            put("t", type)
            put("cid", callId)
            put("vid", isVideo)
            if (encryptedPayload != null) put("enc", encryptedPayload)
            put("ts", JsonPrimitive(Clock.System.now().toDeprecatedInstant().toEpochMilliseconds()))
        }.toString()
        val payload = messageEncryption.encryptMessageAsPayload(
            innerJson, toUserId, keys.first, keys.second, "signaling"
        )
        val ssp = messageEncryption.createSealedSender(payload, myUserId, keys.second)
        // Offers are sent with their own kind, and every other type shares "call-signal".
        val signalKind = if (type == "offer") "call-offer" else "call-signal"
        val response = runCatching {
            rendezvousApi.send(
                RendezvousSendRequest(
                    rendezvousId,
                    json.encodeToString(MessageEncryption.SealedSenderPackage.serializer(), ssp),
                    signalKind,
                )
            )
        }.getOrNull()
        return response != null && response.isSuccessful
    }

    /**
     * Returns content only for JSON strings. Numbers, booleans, JsonNull and objects yield null,
     * which is why the numeric fields are read separately.
     */
    private fun JsonObject.str(key: String): String? =
        (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content

    /**
     * The single pending ring timer. Replaced by each new ring, and cleared when ringing stops.
     */
    @Volatile private var ringTimeoutJob: Job? = null

    private fun startIncomingRing(callId: String) {
        try {
            callSoundManager.startIncomingCallSound()
        } catch (e: Throwable) {
            // Ringing is best effort.
        }
        // The previous timer is cancelled so that a newly ringing call gets its full 60 s.
        ringTimeoutJob?.cancel()
        ringTimeoutJob = scope.launch {
            delay(RINGING_TIMEOUT_MS)
            stopIncomingRing()
        }
    }

    /**
     * Also called by the timer itself after the delay, so it must tolerate cancelling its own job.
     */
    private fun stopIncomingRing() {
        ringTimeoutJob?.cancel()
        ringTimeoutJob = null
        try {
            callSoundManager.stopIncomingCallSound()
        } catch (e: Throwable) {
            // Ringing is best effort.
        }
    }

    /**
     * Changes only the status. Unlike addToCallHistory(id, status), it leaves endedAt as it was.
     */
    private fun updateCallStatus(callId: String, status: CallStatus) {
        _callHistory.update { list ->
            val index = list.indexOfFirst { it.id == callId }
            if (index >= 0) {
                val updated = list.toMutableList()
                updated[index] = updated[index].copy(status = status)
                updated
            } else {
                list
            }
        }
    }

    /**
     * currentCallId is set first, so further offers for this call take the in-call path and offers
     * for other calls are rejected as busy until this one is ACTIVE.
     */
    override suspend fun acceptCall(callId: String): Result<Unit> {
        return try {
            currentCallId = callId
            notificationHelper.cancelCallNotification(callId)
            stopIncomingRing()
            // The caller is the first participant of the RINGING entry created when the offer
            // arrived.
            val callerId = _callHistory.value.find { it.id == callId }?.participantIds?.firstOrNull()
                ?: return Result.failure(Exception("No caller found for call"))
            if (!sendCallSignalViaRendezvous(callerId, callId, "accept", false, null)) {
                return Result.failure(Exception("Failed to send accept via rendezvous"))
            }
            // Set to ACTIVE only after the accept was sent. From then on, dispatchCallEvent lets
            // offers for other calls through as waiting calls instead of rejecting them.
            updateCallStatus(callId, CallStatus.ACTIVE)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun clearCallHistory(): Result<Unit> {
        return try {
            _callHistory.value = emptyList()
            // force is needed because an empty list would otherwise be kept from overwriting the
            // existing file.
            persistCallHistory(emptyList(), true)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun deleteCall(callId: String): Result<Unit> {
        return try {
            _callHistory.update { list -> list.filter { it.id != callId } }
            persistCallHistory(_callHistory.value, true)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Matches on the participant list and on otherUser, so calls referring to the user either way
     * are removed, and the result is written with force.
     */
    override suspend fun deleteCallsForUser(userId: String): Result<Unit> {
        return try {
            _callHistory.update { list ->
                list.filter { call ->
                    !call.participantIds.contains(userId) && call.otherUser?.id != userId
                }
            }
            persistCallHistory(_callHistory.value, true)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun endCall(callId: String): Result<Unit> {
        return try {
            finishCall(callId)
            stopIncomingRing()
            // The end signal's result is ignored: the call is marked ENDED locally even if the
            // peer isn't reached. The finally clears currentCallId on every path.
            val peerId = _callHistory.value.find { it.id == callId }?.participantIds?.firstOrNull()
                ?: return Result.failure(Exception("No participant found for call"))
            sendCallSignalViaRendezvous(peerId, callId, "end", false, null)
            updateCallStatus(callId, CallStatus.ENDED)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            if (currentCallId == callId) currentCallId = null
        }
    }

    /**
     * Snapshot of the current list, while getCallHistoryFlow gives the live, read-only state.
     */
    override suspend fun getCallHistory(): Result<List<Call>> = Result.success(_callHistory.value)

    override fun getCallHistoryFlow(): Flow<List<Call>> = _callHistory.asStateFlow()

    override suspend fun initiateCall(userId: String, isVideo: Boolean, callId: String?): Result<Call> {
        return try {
            // A null or blank id gets a random UUID, so a caller-supplied id is used as given.
            val id = if (callId != null && callId.isNotBlank()) callId else UUID.randomUUID().toString()
            // Keys are loaded first so the key-change check reflects the directory's current keys.
            // A failed load isn't fatal here, because sendOffer loads the keys again.
            setPeerKeys(userId)
            if (secureKeyStorage.isPeerKeyChanged(userId)) {
                return Result.failure(PeerKeyChangedException(userId))
            }
            // Set only after the key check passes. A changed key returns a failure with no history
            // entry and no current call.
            currentCallId = id
            val call = Call(
                id = id,
                participantIds = listOf(userId),
                isVideo = isVideo,
                isOutgoing = true,
                status = CallStatus.CALLING,
                startedAt = Clock.System.now().toDeprecatedInstant(),
            )
            // The entry must exist before sendOffer, which finds the recipient in the history.
            addToCallHistory(call)
            Result.success(call)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * True for any id marked handled among the last 100, including blocked calls and calls
     * rejected as busy, not only those that ended normally.
     */
    override fun isCallFinished(callId: String): Boolean {
        handledCallIdsLock.lock()
        try {
            return handledCallIds.contains(callId)
        } finally {
            handledCallIdsLock.unlock()
        }
    }

    override fun markCallFinished(callId: String) {
        finishCall(callId)
    }

    /**
     * Marks only missed calls of the given kind as read, yet cancels all missed-call notifications
     * of both kinds.
     */
    override fun markMissedCallsRead(isVideo: Boolean) {
        _callHistory.update { list ->
            list.map { call ->
                if (call.status == CallStatus.MISSED && !call.isRead && call.isVideo == isVideo) {
                    call.copy(isRead = true)
                } else {
                    call
                }
            }
        }
        try {
            notificationHelper.cancelAllMissedCallNotifications()
        } catch (e: Throwable) {
            // Notification cleanup is best effort.
        }
    }

    override suspend fun rejectCall(callId: String): Result<Unit> {
        return try {
            // Marked handled first, so a repeated offer for this call arriving during the send is
            // dropped. The reject send's result is ignored and the call becomes DECLINED either
            // way.
            finishCall(callId)
            notificationHelper.cancelCallNotification(callId)
            stopIncomingRing()
            val callerId = _callHistory.value.find { it.id == callId }?.participantIds?.firstOrNull()
                ?: return Result.failure(Exception("No caller found for call"))
            sendCallSignalViaRendezvous(callerId, callId, "reject", false, null)
            updateCallStatus(callId, CallStatus.DECLINED)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            if (currentCallId == callId) currentCallId = null
        }
    }

    /**
     * The SDP is encrypted once as "enc", and that value is then encrypted again inside the sealed
     * inner message by sendCallSignalViaRendezvous. The answer carries the call's isVideo flag.
     */
    override suspend fun sendAnswer(callId: String, sdp: String): Result<Unit> {
        return try {
            val call = _callHistory.value.find { it.id == callId }
                ?: return Result.failure(Exception("No recipient for call"))
            val recipientId = call.participantIds.firstOrNull()
                ?: return Result.failure(Exception("No recipient for call"))
            if (!setPeerKeys(recipientId)) {
                return Result.failure(Exception("Failed to load peer keys for call"))
            }
            val encrypted = encryptSignaling(sdp, recipientId)
                ?: return Result.failure(Exception("Failed to encrypt SDP"))
            if (!sendCallSignalViaRendezvous(recipientId, callId, "answer", call.isVideo, encrypted)) {
                return Result.failure(Exception("Failed to send answer via rendezvous"))
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun sendIceCandidate(
        callId: String,
        candidate: String,
        sdpMid: String?,
        sdpMLineIndex: Int,
    ): Result<Unit> {
        return try {
            val recipientId = _callHistory.value.find { it.id == callId }?.participantIds?.firstOrNull()
                ?: return Result.failure(Exception("No recipient for call"))
            if (!setPeerKeys(recipientId)) {
                return Result.failure(Exception("Failed to load peer keys"))
            }
            // Builds the JSON that the IncomingIceCandidate branch parses. sdpMid is omitted when
            // null, and the index is written as a number.
            val candidateJson = buildJsonObject {
                put("candidate", candidate)
                if (sdpMid != null) put("sdpMid", sdpMid)
                put("sdpMLineIndex", JsonPrimitive(sdpMLineIndex))
            }.toString()
            val encrypted = encryptSignaling(candidateJson, recipientId)
                ?: return Result.failure(Exception("Failed to encrypt ICE candidate"))
            if (!sendCallSignalViaRendezvous(recipientId, callId, "ice", false, encrypted)) {
                return Result.failure(Exception("Failed to send ICE via rendezvous"))
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Same path as sendAnswer, except the type is "offer". That makes the rendezvous kind
     * "call-offer" and carries isVideo, which the receiver reads as vid.
     */
    override suspend fun sendOffer(callId: String, sdp: String): Result<Unit> {
        return try {
            val call = _callHistory.value.find { it.id == callId }
                ?: return Result.failure(Exception("No recipient for call"))
            val recipientId = call.participantIds.firstOrNull()
                ?: return Result.failure(Exception("No recipient for call"))
            if (!setPeerKeys(recipientId)) {
                return Result.failure(Exception("Failed to load peer keys for call"))
            }
            val encrypted = encryptSignaling(sdp, recipientId)
                ?: return Result.failure(Exception("Failed to encrypt SDP"))
            if (!sendCallSignalViaRendezvous(recipientId, callId, "offer", call.isVideo, encrypted)) {
                return Result.failure(Exception("Failed to send offer via rendezvous"))
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Leaves the list unchanged when the id is missing or the flag already matches.
     */
    override fun setCallVideo(callId: String, isVideo: Boolean) {
        _callHistory.update { list ->
            val index = list.indexOfFirst { it.id == callId }
            if (index >= 0 && list[index].isVideo != isVideo) {
                val updated = list.toMutableList()
                updated[index] = updated[index].copy(isVideo = isVideo)
                updated
            } else {
                list
            }
        }
    }

    /**
     * Looks first in the in-memory cache, then at the stored user row, where both keys must be
     * non-blank and decodable. After that it asks the directory up to three times, with 500 ms
     * pauses between attempts, about 1 s at most. Only keys from the directory pass through
     * checkAndPinPeerKey and verifyAndFlagKeyTransparency before being cached. Returns false after
     * three failed attempts.
     */
    suspend fun setPeerKeys(peerId: String): Boolean {
        if (peerKeysCacheGet(peerId) != null) return true

        val cached: UserEntity? = try {
            userDao.getUserById(peerId)
        } catch (e: Throwable) {
            null
        }
        val cachedKeys = cached?.takeIf {
            it.publicKey.isNotBlank() && it.x25519PublicKey.isNotBlank()
        }?.let { entity ->
            try {
                hexToBytes(entity.publicKey) to Base64Codec.decode(entity.x25519PublicKey)
            } catch (e: Throwable) {
                null
            }
        }
        if (cachedKeys != null) {
            peerKeysCachePut(peerId, cachedKeys)
            return true
        }

        // A failed response or an exception both fall through to the delay and the next attempt;
        // there is no pause after the third.
        repeat(3) { attempt ->
            try {
                val response = anonDirectory.getUser(peerId)
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!
                    val peerPublicKey = hexToBytes(body.publicKey)
                    val peerX25519PublicKey = Base64Codec.decode(body.x25519PublicKey)
                    secureKeyStorage.checkAndPinPeerKey(peerId, peerPublicKey, peerX25519PublicKey)
                    PeerKeyTrust.FIRST_USE
                    verifyAndFlagKeyTransparency(anonDirectory, secureKeyStorage, peerId, body.publicKey, body.x25519PublicKey, TAG)
                    peerKeysCachePut(peerId, peerPublicKey to peerX25519PublicKey)
                    return true
                } else {
                    response.errorBody()?.string()
                }
            } catch (e: Exception) {
                // Retried below.
            }
            if (attempt < 2) delay(500)
        }
        return false
    }
}
