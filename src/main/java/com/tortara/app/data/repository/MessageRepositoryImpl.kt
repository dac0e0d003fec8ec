/*
 * Implements one-to-one messaging over rendezvous mailboxes. An outgoing message is stored as
 * PENDING, serialized into a JSON Envelope, ratchet-encrypted and sealed to the peer, then posted
 * under a mailbox id and marked SENT or FAILED. Inbound items arrive as socket pushes or polled
 * batches and pass through handleRendezvousItem, which advances a per-mailbox cursor under locks
 * before openSealed decrypts them. openSealed then routes group payloads to the group side and
 * everything else to handleEnvelope, which writes the database and publishes on the shared flows.
 * Constructing an instance starts two socket collectors and the polling loop.
 */
package com.tortara.app.data.repository

import app.federation.DomainResolver
import app.federation.ServerPrefs
import app.media.Base64Codec
import com.tortara.app.crypto.AesGcm
import com.tortara.app.crypto.FileEncryption
import com.tortara.app.crypto.MessageEncryption
import com.tortara.app.crypto.PeerKeyTrust
import com.tortara.app.crypto.SecureKeyStoreCommon
import com.tortara.app.crypto.secureRandomBytes
import com.tortara.app.data.AppSettings
import com.tortara.app.data.DeletedContactsStoreCommon
import com.tortara.app.data.DeletedMessagesStoreCommon
import com.tortara.app.data.PlainPrefsKvStore
import com.tortara.app.data.local.dao.ChatDao
import com.tortara.app.data.local.dao.ContactDao
import com.tortara.app.data.local.dao.MessageDao
import com.tortara.app.data.local.dao.UserDao
import com.tortara.app.data.local.entity.ChatEntity
import com.tortara.app.data.local.entity.MessageEntity
import com.tortara.app.data.remote.api.AnonDirectoryApi
import com.tortara.app.data.remote.api.BlobApi
import com.tortara.app.data.remote.api.BlobPutRequest
import com.tortara.app.data.remote.api.RendezvousApi
import com.tortara.app.data.remote.api.RendezvousSendRequest
import com.tortara.app.data.remote.api.UserApi
import com.tortara.app.data.remote.websocket.RealtimeClient
import com.tortara.app.data.remote.websocket.RtConnectionState
import com.tortara.app.data.remote.websocket.WebSocketEvent
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.model.MessageStatus
import com.tortara.app.domain.model.MessageType
import com.tortara.app.domain.model.PeerKeyChangedException
import com.tortara.app.domain.model.SendMessageRequest
import com.tortara.app.domain.repository.AuthWebSocket
import com.tortara.app.domain.repository.FileDownloadResult
import com.tortara.app.domain.repository.MessageRepository
import com.tortara.app.service.MediaCachePurger
import com.tortara.app.service.MediaPreviewStrings
import com.tortara.app.service.NotificationHelper
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

/**
 * One-to-one messaging over the rendezvous mailboxes. Every message, receipt and notice is a small
 * JSON [Envelope], ratchet-encrypted and sealed to the peer, and posted under the pair's send id;
 * contact requests and accepts go to the peer's own inbox id, which any sender can derive.
 * Inbound items arrive as rdv_msg pushes or through the polling loop, and both end in
 * [handleRendezvousItem].
 */
class MessageRepositoryImpl(
    internal val messageDao: MessageDao,
    internal val chatDao: ChatDao,
    internal val contactDao: ContactDao,
    internal val webSocketClient: RealtimeClient,
    internal val messageEncryption: MessageEncryption,
    internal val secureKeyStorage: SecureKeyStoreCommon,
    private val userApi: UserApi,
    private val anonDirectory: AnonDirectoryApi,
    internal val rendezvousApi: RendezvousApi,
    private val notificationHelper: NotificationHelper,
    private val appSettings: AppSettings,
    private val deletedContacts: DeletedContactsStoreCommon,
    private val deletedMessages: DeletedMessagesStoreCommon,
    private val userDao: UserDao,
    private val groupRepository: () -> Any?,
    private val peerHomeRegistry: ServerPrefs,
    private val federationRouting: DomainResolver,
    private val blobApi: BlobApi,
    private val chatTimers: PlainPrefsKvStore,
    private val previews: MediaPreviewStrings,
    private val mediaPurger: MediaCachePurger,
) : MessageRepository {

    /** What travels inside a sealed package: [t] names the kind, the other fields are used as it needs. */
    @Serializable
    private data class Envelope(
        val t: String,
        val id: String = "",
        val txt: String = "",
        val ts: Long = 0,
        val n: Long = 0,
        val type: String = "TEXT",
        val fileId: String? = null,
        val fileName: String? = null,
        val fileSize: Long? = null,
        val mimeType: String? = null,
        val key: String? = null,
        val replyTo: String? = null,
        val replyName: String? = null,
        val replyText: String? = null,
        val fwd: String? = null,
    )

    /**
     * SupervisorJob keeps a failed child, such as a typing send, from cancelling the socket
     * collectors or the polling loop that share this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * With ignoreUnknownKeys, an envelope carrying fields this Envelope class does not declare
     * still decodes instead of throwing.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Guards two things: the cursor check-and-advance in handleRendezvousItem, and the
     * sealed-sender open plus decrypt in openSealed. The push path through handleNewMessage skips
     * rendezvousLock, so this lock alone keeps it from decrypting at the same time as another
     * item.
     */
    private val inboundLock = Mutex()
    /** One mailbox item at a time, opened whole: a poll and a push can't open a later item before an earlier one. */
    private val rendezvousLock = Mutex()
    /**
     * Maps a user id to (secp256k1 key bytes, 32-byte X25519 key). localPeerKeys and getPublicKey
     * fill it with decoded pairs only, and acceptPeerKeyChange evicts a peer's entry.
     */
    private val publicKeyCache = ConcurrentHashMap<String, Pair<ByteArray, ByteArray>>()
    /**
     * Holds the nickname from the latest creq or cacc seen from each peer. contactReqNick reads
     * it, and sendContactAccept removes the entry once its accept has been posted.
     */
    private val contactReqNicks = ConcurrentHashMap<String, String>()

    /**
     * Receive mailbox id to peer id. In this class only the keys are read, by
     * subscribeRendezvousRids.
     */
    internal val recvRidToPeer = ConcurrentHashMap<String, String>()
    /**
     * Volatile, so a value written on one thread is seen by subscribeRendezvousRids running on
     * another.
     */
    @Volatile internal var selfInboxRid: String? = null
    @Volatile internal var lastWakeRidsKey: Int = 0
    /**
     * Conflated: any number of kickSync calls made before the receiver reads collapse into one
     * pending wake, and trySend never suspends.
     */
    internal val wakeKick = Channel<Unit>(Channel.CONFLATED)

    /**
     * With no replay, values emitted while nobody collects are dropped. A slow collector makes
     * emit suspend only after 64 values are buffered for it.
     */
    internal val _incomingMessages = MutableSharedFlow<DecryptedMessage>(extraBufferCapacity = 64)
    internal val _typingStatus = MutableSharedFlow<Pair<String, Boolean>>(extraBufferCapacity = 64)
    internal val _readReceipts = MutableSharedFlow<String>(extraBufferCapacity = 64)
    private val _remoteDeletions = MutableSharedFlow<String>(extraBufferCapacity = 64)
    private val _profileUpdates = MutableSharedFlow<String>(extraBufferCapacity = 16)
    private val _timerUpdates = MutableSharedFlow<Pair<String, Long>>(extraBufferCapacity = 16)
    private val _remoteWipes = MutableSharedFlow<AuthWebSocket.WipeNotice>(extraBufferCapacity = 16)

    override val incomingMessages: SharedFlow<DecryptedMessage> = _incomingMessages.asSharedFlow()
    override val typingStatus: SharedFlow<Pair<String, Boolean>> = _typingStatus.asSharedFlow()
    override val readReceipts: SharedFlow<String> = _readReceipts.asSharedFlow()
    override val remoteDeletions: SharedFlow<String> = _remoteDeletions.asSharedFlow()
    override val profileUpdates: SharedFlow<String> = _profileUpdates.asSharedFlow()
    override val timerUpdates: SharedFlow<Pair<String, Long>> = _timerUpdates.asSharedFlow()
    override val remoteWipes: SharedFlow<AuthWebSocket.WipeNotice> = _remoteWipes.asSharedFlow()

    init {
        // Both collectors read the same events flow in separate coroutines, so their handling of
        // one event runs in no fixed order relative to each other.
        scope.launch { webSocketClient.events.collect(WebSocketEventCollector(this@MessageRepositoryImpl, this)) }
        scope.launch { webSocketClient.events.collect(RendezvousEventCollector(this, this@MessageRepositoryImpl)) }
        startRendezvousPolling()
    }

    /**
     * Collector for incoming WebSocket events.
     */
    private class WebSocketEventCollector(
        private val repository: MessageRepositoryImpl,
        private val scope: CoroutineScope
    ) : FlowCollector<WebSocketEvent> {
        /**
         * Events are handled one at a time inside collect, so a slow handler delays every later event.
         */
        override suspend fun emit(event: WebSocketEvent) {
            // Each event is handled inside emit, so a slow handler delays every later event on
            // this collector.
            when (event) {
                is WebSocketEvent.NewMessage -> {
                    // handleNewMessage opens the sealed package directly and swallows failures,
                    // without touching a mailbox cursor.
                    repository.handleNewMessage(event)
                }
                is WebSocketEvent.RendezvousMessage -> {
                    // Goes through the gap check first: an item that skips ahead only wakes the
                    // polling loop.
                    repository.handleRendezvousPush(event)
                }
                is WebSocketEvent.TypingStatus -> {
                    // Typing updates are published as a (userId, isTyping) pair.
                    repository._typingStatus.emit(Pair(event.userId, event.isTyping))
                }
                is WebSocketEvent.MessageRead -> {
                    // A failed status update still publishes the read receipt
                    runCatching {
                        // A failure here is swallowed, so the receipt below is emitted even if no
                        // row was updated.
                        repository.messageDao.updateMessageStatus(event.messageId, "READ")
                    }
                    repository._readReceipts.emit(event.messageId)
                }
                else -> { /* Other events are ignored */ }
            }
        }
    }

    private fun startRendezvousPolling() {
        // The loop runs for as long as this repository's scope is alive.
        scope.launch { rendezvousPollingLoop(this@MessageRepositoryImpl) }
    }

    /**
     * Resolved at each call. The cast throws if the supplier returns null or an object that is not
     * a GroupInbound, and callers of openSealed catch that throw.
     */
    internal fun groups(): GroupInbound = groupRepository() as GroupInbound

    // ── Peer keys: (secp256k1 public key, X25519 public key) ──

    internal fun publicKeyCacheGet(userId: String): Pair<ByteArray, ByteArray>? = publicKeyCache[userId]

    /**
     * A failing DAO call or a missing row both yield null, so peerKeys falls through to the
     * directory.
     */
    internal suspend fun localPeerKeys(userId: String): Pair<ByteArray, ByteArray>? {
        val user = runCatching { userDao.getUserById(userId) }.getOrNull() ?: return null
        return decodeKeys(user.publicKey, user.x25519PublicKey)?.also { publicKeyCache[userId] = it }
    }

    /** Fetches the peer's keys from the directory, checks them against key transparency and caches them. */
    internal suspend fun getPublicKey(userId: String): Pair<ByteArray, ByteArray>? {
        // A null response body yields null, while a thrown network error propagates to the caller.
        val dto = anonDirectory.getUser(userId).body() ?: return null
        // Runs on every directory fetch, before the keys are decoded and cached.
        verifyAndFlagKeyTransparency(anonDirectory, secureKeyStorage, userId, dto.publicKey, dto.x25519PublicKey)
        return decodeKeys(dto.publicKey, dto.x25519PublicKey)?.also { publicKeyCache[userId] = it }
    }

    /**
     * Hex is read two characters at a time, so "02ab" becomes bytes 0x02, 0xAB. Any parse error
     * yields null, and so does an empty first key or an X25519 key that is not 32 bytes.
     */
    private fun decodeKeys(publicKeyHex: String, x25519Base64: String): Pair<ByteArray, ByteArray>? = runCatching {
        Pair(publicKeyHex.chunked(2).map { it.toInt(16).toByte() }.toByteArray(), Base64Codec.decode(x25519Base64))
    }.getOrNull()?.takeIf { it.first.isNotEmpty() && it.second.size == 32 }

    /**
     * The first source with a value wins: cache, then local database, then directory. A cached
     * pair never reaches the directory, so a key change there is first noticed by isPeerKeyChanged
     * or after the entry is evicted.
     */
    private suspend fun peerKeys(peerId: String): Pair<ByteArray, ByteArray> {
        val keys = publicKeyCacheGet(peerId) ?: localPeerKeys(peerId) ?: getPublicKey(peerId)
            ?: throw IllegalStateException("no keys for $peerId")
        // The pin check runs on every send path, so a CHANGED result stops a send before anything
        // is encrypted or stored.
        if (secureKeyStorage.checkAndPinPeerKey(peerId, keys.first, keys.second) == PeerKeyTrust.CHANGED) {
            throw PeerKeyChangedException(peerId)
        }
        return keys
    }

    override suspend fun isPeerKeyChanged(peerId: String): Boolean {
        // If the directory has nothing, the answer falls back to the key store's stored flag.
        val keys = getPublicKey(peerId) ?: return secureKeyStorage.isPeerKeyChanged(peerId)
        return secureKeyStorage.checkAndPinPeerKey(peerId, keys.first, keys.second) == PeerKeyTrust.CHANGED
    }

    override suspend fun acceptPeerKeyChange(peerId: String) {
        // The eviction happens before the fetch, so the next peerKeys call cannot reuse the old
        // pair. It stays evicted even if the fetch below returns nothing and nothing is accepted.
        publicKeyCache.remove(peerId)
        val keys = getPublicKey(peerId) ?: return
        secureKeyStorage.acceptPeerKey(peerId, keys.first, keys.second)
    }

    // ── Sending ──

    private fun myId(): String = secureKeyStorage.getUserId() ?: throw IllegalStateException("Not authenticated")

    /**
     * Sorting makes both sides compute the same id. For user "bob" and peer "alice" this gives
     * "alice:bob".
     */
    private fun chatIdFor(peerId: String): String = listOf(myId(), peerId).sorted().joinToString(":")

    /**
     * Takes the first non-blank part that is not the own id, so bob gets "alice" from "alice:bob".
     * A self-chat like "me:me" has no such part and returns the whole chat id.
     */
    private fun peerOf(chatId: String): String = chatId.split(":").firstOrNull { it != myId() && it.isNotBlank() } ?: chatId

    private fun now(): Instant = Clock.System.now()

    /** Seals [env] to [peerId] and posts it to the pair's mailbox, or to the peer's inbox when [toInbox]. */
    private suspend fun sendEnvelope(peerId: String, env: Envelope, toInbox: Boolean = false): Boolean {
        // Throws if the user is not signed in, and peerKeys below throws on missing or changed
        // keys. Callers wrap this in runCatching or check.
        val me = myId()
        val (publicKey, x25519) = peerKeys(peerId)
        // The elvis applies only to the else branch: a null pair send id returns false without
        // posting anything.
        val rid = if (toInbox) messageEncryption.selfInboxId(peerId, x25519)
            else messageEncryption.rendezvousSendId(peerId, x25519) ?: return false
        // The Envelope JSON is ratchet-encrypted with the "message" context, and the result is
        // then wrapped by createSealedSender with the own id and the peer's X25519 key.
        val payload = messageEncryption.encryptMessageAsPayload(json.encodeToString(Envelope.serializer(), env),
            peerId, publicKey, x25519, "message")
        val ssp = messageEncryption.createSealedSender(payload, me, x25519)
        val sealed = json.encodeToString(MessageEncryption.SealedSenderPackage.serializer(), ssp)
        // Only the HTTP status decides the result. Exceptions thrown by the call propagate.
        return rendezvousApi.send(RendezvousSendRequest(rid, sealed)).isSuccessful
    }

    /** A copy of an own message for this account's other devices, sealed to the own keys. */
    private suspend fun sendSelfBackup(peerId: String, env: Envelope) {
        val me = myId()
        // Missing own keys end the backup silently.
        val x25519 = secureKeyStorage.getX25519PublicKey() ?: return
        val publicKey = secureKeyStorage.getSecp256k1PublicKey() ?: return
        // The four encrypted parts are joined with '.' in the order data, iv, signature, ephemeral
        // key. pollRendezvousSelfBackup splits on '.' and destructures in that same order, so the
        // two must change together.
        val enc = messageEncryption.encryptMessage(json.encodeToString(Envelope.serializer(), env), me, publicKey, x25519, "backup")
        rendezvousApi.send(RendezvousSendRequest(messageEncryption.selfInboxId("$me:$peerId", x25519),
            listOf(enc.encryptedData, enc.iv, enc.signature, enc.ephemeralPublicKey).joinToString(".")))
    }

    /**
     * Creates a PRIVATE chat row on first contact, with the own id as participant1, and leaves an
     * existing row as it is.
     */
    private suspend fun ensureChat(peerId: String): String {
        val chatId = chatIdFor(peerId)
        if (chatDao.getChatById(chatId) == null) {
            val now = now()
            chatDao.insertChat(ChatEntity(id = chatId, type = "PRIVATE", participant1 = myId(), participant2 = peerId,
                createdAt = now, updatedAt = now))
        }
        return chatId
    }

    /**
     * The type is matched by enum name. A TEXT or unknown type previews as the message text, and a
     * FILE with no name passes an empty string.
     */
    private fun preview(entity: MessageEntity): String = when (entity.type) {
        MessageType.IMAGE.name -> previews.image
        MessageType.VIDEO.name -> previews.video
        MessageType.AUDIO.name -> previews.voice
        MessageType.FILE.name -> previews.fileNamed(entity.fileName ?: "")
        else -> entity.content
    }

    /**
     * Status comes from the caller: PENDING for an own send, DELIVERED for a received message,
     * SENT for a restored backup. A default ts of 0 becomes the epoch instant.
     */
    private fun Envelope.toEntity(chatId: String, senderId: String, status: String) = MessageEntity(
        id = id, chatId = chatId, senderId = senderId, content = txt, type = type, status = status,
        fileId = fileId, fileName = fileName, fileSize = fileSize, mimeType = mimeType,
        timestamp = Instant.fromEpochMilliseconds(ts), replyToMessageId = replyTo, replyToSenderName = replyName,
        replyToContent = replyText, forwardedFromId = fwd,
    )

    /**
     * The file key is looked up again by fileId, so resent and forwarded files carry it. If no key
     * is saved, key is null.
     */
    private fun MessageEntity.toEnvelope() = Envelope(t = "msg", id = id, txt = content, ts = timestamp.toEpochMilliseconds(),
        type = type, fileId = fileId, fileName = fileName, fileSize = fileSize, mimeType = mimeType,
        key = fileId?.let { secureKeyStorage.getFileKey(it) }?.let { Base64Codec.encode(it) },
        replyTo = replyToMessageId, replyName = replyToSenderName, replyText = replyToContent, fwd = forwardedFromId)

    /**
     * Unknown type or status strings fall back to TEXT and SENT. isRead is true only for status
     * READ, and the chat's timer is read on every conversion.
     */
    private fun MessageEntity.toDecrypted() = DecryptedMessage(
        id = id, chatId = chatId, senderId = senderId, content = content,
        type = runCatching { MessageType.valueOf(type) }.getOrDefault(MessageType.TEXT),
        status = runCatching { MessageStatus.valueOf(status) }.getOrDefault(MessageStatus.SENT),
        timestamp = timestamp, isRead = status == "READ", isPinned = isPinned, isEdited = isEdited,
        fileId = fileId, fileName = fileName, fileSize = fileSize, mimeType = mimeType,
        replyToMessageId = replyToMessageId, replyToSenderName = replyToSenderName, replyToContent = replyToContent,
        disappearingSeconds = chatTimers.getLong(chatId, 0L).toInt(),
    )

    /** Stores [env] as a message to [peerId], sends it and records SENT or FAILED. */
    private suspend fun sendChatMessage(peerId: String, env: Envelope): DecryptedMessage {
        // Called first so that missing or changed keys throw before any row is inserted.
        peerKeys(peerId)
        val chatId = ensureChat(peerId)
        val entity = env.toEntity(chatId, myId(), "PENDING")
        // The row and the chat preview are written before the network call, so a failed send
        // leaves a visible FAILED row that resendMessage can retry.
        messageDao.insertMessage(entity)
        chatDao.updateLastMessage(chatId, entity.id, env.ts, entity.senderId, preview(entity), false)
        // Any exception during sending is turned into false, so the status update below always
        // runs.
        val sent = runCatching { sendEnvelope(peerId, env) }.getOrDefault(false)
        messageDao.updateMessageStatus(entity.id, if (sent) "SENT" else "FAILED")
        // Thrown after the status is written, so the caller's runCatching reports failure while
        // the FAILED row remains.
        if (!sent) throw IllegalStateException("send failed")
        // The backup for other devices goes out only after a successful send, and its failure does
        // not affect the result.
        runCatching { sendSelfBackup(peerId, env) }
        return entity.copy(status = "SENT").toDecrypted()
    }

    /**
     * Each new envelope gets a random UUID id and the current time in milliseconds.
     */
    private fun newEnvelope(text: String, type: MessageType = MessageType.TEXT) =
        Envelope(t = "msg", id = UUID.randomUUID().toString(), txt = text, ts = now().toEpochMilliseconds(), type = type.name)

    override suspend fun sendMessage(request: SendMessageRequest): Result<DecryptedMessage> = runCatching {
        // An unknown replyToId leaves all reply fields null. The reply name falls back to the
        // first 8 characters of the sender id.
        val reply = request.replyToId?.let { messageDao.getMessageById(it) }
        val replyName = reply?.let { secureKeyStorage.getUserDisplayName(it.senderId) ?: it.senderId.take(8) }
        sendChatMessage(request.recipientId, newEnvelope(request.content, request.type)
            .copy(replyTo = reply?.id, replyName = replyName, replyText = reply?.content))
    }

    /** A file already encrypted and uploaded by the caller, sent as a reference with its size. */
    override suspend fun sendMessage(recipientId: String, text: String, isE2EE: Boolean, mediaPath: String?,
                                     mediaSizeBytes: Long): Result<DecryptedMessage> = runCatching {
        // mediaPath is used as the blob id. The size is sent only with media, and the key is
        // looked up under that same id.
        sendChatMessage(recipientId, newEnvelope(text, if (mediaPath != null) MessageType.FILE else MessageType.TEXT)
            .copy(fileId = mediaPath, fileSize = mediaSizeBytes.takeIf { mediaPath != null },
                key = mediaPath?.let { secureKeyStorage.getFileKey(it) }?.let { Base64Codec.encode(it) }))
    }

    override suspend fun resendMessage(messageId: String): Result<DecryptedMessage> = runCatching {
        val entity = messageDao.getMessageById(messageId) ?: throw IllegalArgumentException("no message $messageId")
        // Reuses the stored id and timestamp, so a receiver that already has this id drops the
        // copy in handleEnvelope.
        sendChatMessage(peerOf(entity.chatId), entity.toEnvelope())
    }

    override suspend fun forwardMessage(sourceMessageId: String, targetRecipientId: String): Result<DecryptedMessage> = runCatching {
        val source = messageDao.getMessageById(sourceMessageId) ?: throw IllegalArgumentException("no message $sourceMessageId")
        // A forward is a new message with a new id and time. It keeps the content and file key,
        // drops any reply context and records the source id.
        val env = source.toEnvelope().copy(id = UUID.randomUUID().toString(), ts = now().toEpochMilliseconds(),
            replyTo = null, replyName = null, replyText = null, fwd = source.id)
        sendChatMessage(targetRecipientId, env)
    }

    override suspend fun editMessage(messageId: String, newText: String): Result<Unit> = runCatching {
        val entity = messageDao.getMessageById(messageId) ?: throw IllegalArgumentException("no message $messageId")
        // The edit is sent before the local change, so a failed send leaves the local text
        // unchanged. The receiver applies it only when its stored row has the same sender.
        check(sendEnvelope(peerOf(entity.chatId), Envelope(t = "edit", id = messageId, txt = newText))) { "send failed" }
        messageDao.updateMessageContent(messageId, newText, true)
    }

    override fun sendTypingStatus(to: String, typing: Boolean) {
        // Fire and forget: n is 1 for typing and 0 for stopped, and all errors are swallowed.
        scope.launch { runCatching { sendEnvelope(to, Envelope(t = "typing", n = if (typing) 1 else 0)) } }
    }

    override suspend fun markAsRead(messageId: String): Result<Unit> = runCatching {
        // Changes local status only. markRead is what sends a receipt to the peer.
        messageDao.updateMessageStatus(messageId, "READ")
    }

    override fun markRead(messageId: String, peerId: String, conversationId: String) {
        scope.launch {
            runCatching {
                if (conversationId.isNotEmpty()) chatDao.clearUnreadCount(conversationId)
                // No receipt goes to oneself. If the user is not signed in, myId throws inside
                // runCatching and the launch ends quietly.
                if (peerId != myId()) sendEnvelope(peerId, Envelope(t = "read", id = messageId))
            }
        }
    }

    override suspend fun deleteMessage(messageId: String): Result<Unit> = runCatching { deleteMessageLocal(messageId) }

    override suspend fun deleteMessageLocal(messageId: String) {
        // Marking the id as deleted comes first, so a copy arriving later by push or backup poll
        // is not inserted again.
        deletedMessages.markDeleted(messageId)
        messageDao.deleteMessage(messageId)
        mediaPurger.purgeCachedMedia(messageId)
    }

    override suspend fun deleteForEveryone(messageId: String, peerId: String, conversationId: String): Result<Unit> = runCatching {
        // The local copy is removed only after the peer's notice was posted successfully.
        check(sendEnvelope(peerId, Envelope(t = "del", id = messageId))) { "send failed" }
        deleteMessageLocal(messageId)
    }

    override suspend fun pinMessage(messageId: String, pinned: Boolean): Result<Unit> = runCatching {
        messageDao.updateMessagePinned(messageId, pinned)
    }

    /**
     * The scope parameter is the wipe kind text sent to the peer. It shadows the coroutine scope
     * field within this method.
     */
    override suspend fun wipeConversation(peerId: String, scope: String, notifyPeer: Boolean): Result<Unit> = runCatching {
        if (notifyPeer) check(sendEnvelope(peerId, Envelope(t = "wipe", txt = scope))) { "send failed" }
        wipeLocal(chatIdFor(peerId))
    }

    private suspend fun wipeLocal(chatId: String) {
        // Cached media is purged message by message while the ids can still be read, then all rows
        // are deleted. Int.MAX_VALUE fetches every row.
        messageDao.getMessagesByChatIdWithLimit(chatId, Int.MAX_VALUE).forEach { mediaPurger.purgeCachedMedia(it.id) }
        messageDao.deleteMessagesByChatId(chatId)
    }

    override suspend fun sendBlockNotice(targetUserId: String, lastMessageHint: String?): Result<Unit> = runCatching {
        check(sendEnvelope(targetUserId, Envelope(t = "block", txt = lastMessageHint ?: ""))) { "send failed" }
    }

    override suspend fun sendDisappearingTimer(peerId: String, conversationId: String, seconds: Long) {
        // The local timer is stored even if the notice to the peer fails.
        chatTimers.putLong(conversationId, seconds)
        runCatching { sendEnvelope(peerId, Envelope(t = "timer", n = seconds)) }
    }

    /** Deletes the messages older than their chat's disappearing window. */
    override suspend fun sweepDisappearing() {
        val nowMs = now().toEpochMilliseconds()
        for (chat in chatDao.getAllChatsList()) {
            val seconds = chatTimers.getLong(chat.id, 0L)
            // A zero or negative timer turns sweeping off for that chat.
            if (seconds <= 0) continue
            // The cutoff is now minus the window. A 3600-second timer at now = 10,000,000 ms
            // deletes messages before 6,400,000 ms. deleteMessage is called directly, so these ids
            // are not added to the deleted-message set.
            messageDao.getMessagesBefore(chat.id, nowMs - seconds * 1000, Int.MAX_VALUE).forEach {
                messageDao.deleteMessage(it.id)
                mediaPurger.purgeCachedMedia(it.id)
            }
        }
    }

    override suspend fun sendContactRequest(peerId: String): Boolean = runCatching {
        // Goes to the peer's inbox instead of the pair mailbox, with a fresh id and the own
        // nickname or an empty string. Any error yields false.
        sendEnvelope(peerId, Envelope(t = "creq", id = UUID.randomUUID().toString(), txt = secureKeyStorage.getNickname() ?: ""), toInbox = true)
    }.getOrDefault(false)

    override suspend fun sendContactAccept(peerId: String): Boolean = runCatching {
        // The stored nickname from the peer's request is dropped only after the accept was posted
        // successfully.
        sendEnvelope(peerId, Envelope(t = "cacc", txt = secureKeyStorage.getNickname() ?: ""), toInbox = true)
            .also { if (it) contactReqNicks.remove(peerId) }
    }.getOrDefault(false)

    override fun contactReqNick(peerId: String): String? = contactReqNicks[peerId]

    override suspend fun sendProfileCard(peerId: String, conversationId: String) {
        // The avatar rides in the replyText field, and errors propagate to the caller.
        sendEnvelope(peerId, Envelope(t = "profile", txt = secureKeyStorage.getNickname() ?: "",
            replyText = secureKeyStorage.getLocalAvatar()))
    }

    override suspend fun broadcastProfileToContacts() {
        // Each contact is sent separately, so one failure does not stop the others.
        contactDao.getAllContactsList().forEach { contact ->
            runCatching { sendProfileCard(contact.userId, chatIdFor(contact.userId)) }
        }
    }

    // ── Files ──

    /** Encrypts the file under a fresh key, uploads it as a blob and sends the reference with the key. */
    override suspend fun sendFile(peerId: String, filePath: String, messageType: MessageType): Result<DecryptedMessage> = runCatching {
        val file = File(filePath)
        // The size is checked before the file is read into memory: at most MAX_FILE_BYTES.
        if (file.length() > MAX_FILE_BYTES) throw IllegalArgumentException("file_too_large")
        val key = secureRandomBytes(32)
        // Encrypted under a fresh 32-byte key, then uploaded as Base64 text.
        val blobId = putBlob(AesGcm.encrypt(readFileBytes(filePath), key).toBase64())
        // The key is saved under the blob id so that downloadFile on this device can decrypt the
        // blob. The envelope also carries it to the peer.
        secureKeyStorage.saveFileKey(blobId, key)
        sendChatMessage(peerId, newEnvelope(file.name, messageType).copy(fileId = blobId, fileName = file.name,
            fileSize = file.length(), key = Base64Codec.encode(key)))
    }

    /**
     * The bytes are uploaded as given, only Base64-encoded, so the caller must encrypt them
     * beforehand.
     */
    override suspend fun uploadEncryptedFile(file: File): String = putBlob(Base64Codec.encode(file.readBytes()))

    private suspend fun putBlob(data: String): String {
        // 32 random bytes become 64 lowercase hex characters. Each byte is formatted unsigned, so
        // byte -1 becomes "ff".
        val blobId = secureRandomBytes(32).joinToString("") { "%02x".format(it) }
        val response = blobApi.put(BlobPutRequest(blobId, data))
        check(response.isSuccessful) { "upload failed: ${response.errorBody()}" }
        return blobId
    }

    override suspend fun downloadFile(fileId: String): Result<FileDownloadResult> = runCatching {
        // Without a saved key the call fails before any network request.
        val key = secureKeyStorage.getFileKey(fileId) ?: throw IllegalStateException("no key for file $fileId")
        val data = blobApi.get(fileId).body()?.data ?: throw IllegalStateException("download failed")
        val bytes = Base64Codec.decode(data)
        // The blob layout is a 12-byte IV followed by the ciphertext. A blob shorter than 12 bytes
        // makes copyOfRange throw, which runCatching reports as failure.
        FileDownloadResult(AesGcm.decrypt(AesGcm.EncryptedData(bytes.copyOfRange(12, bytes.size), bytes.copyOfRange(0, 12)), key),
            FileEncryption.FileMetadata())
    }

    // ── History and search ──

    override suspend fun getLocalMessages(peerId: String, limit: Int): List<DecryptedMessage> {
        // A peerId that already contains ':' is treated as a chat id.
        val chatId = if (':' in peerId) peerId else chatIdFor(peerId)
        return messageDao.getMessagesByChatIdWithLimit(chatId, limit).map { it.toDecrypted() }
    }

    override suspend fun getMessageHistory(peerId: String, limit: Int, beforeId: String?, afterId: String?,
                                           chatId: String?): Result<List<DecryptedMessage>> = runCatching {
        val id = chatId ?: chatIdFor(peerId)
        // Unknown anchor ids resolve to null, and that bound is then ignored.
        val before = beforeId?.let { messageDao.getMessageById(it) }?.timestamp?.toEpochMilliseconds()
        val after = afterId?.let { messageDao.getMessageById(it) }?.timestamp?.toEpochMilliseconds()
        val rows = if (before != null) messageDao.getMessagesBefore(id, before, limit)
            else messageDao.getMessagesByChatIdWithLimit(id, limit)
        // The limit is applied before the after filter, so fewer than limit rows can come back.
        rows.filter { after == null || it.timestamp.toEpochMilliseconds() > after }.map { it.toDecrypted() }
    }

    /**
     * The list is recomputed on every emission of the chat's rows. It keeps received messages
     * only, matches case-insensitively and reads the own id each time.
     */
    override fun searchReceivedMessage(query: String, chatId: String): Flow<List<DecryptedMessage>> =
        messageDao.getMessagesByChatId(chatId).map { rows ->
            rows.filter { it.senderId != secureKeyStorage.getUserId() && it.content.contains(query, ignoreCase = true) }
                .map { it.toDecrypted() }
        }

    // ── Connection ──

    override fun kickSync() {
        // On a conflated channel trySend succeeds while the channel is open, so this only marks a
        // wake as pending.
        wakeKick.trySend(Unit)
    }

    override fun connectWebSocket() = webSocketClient.connect()

    override fun disconnectWebSocket() = webSocketClient.disconnect()

    /**
     * Any state other than CONNECTED, including one still in progress, counts as not connected.
     */
    override fun isWebSocketConnected(): Boolean = webSocketClient.connectionState.value == RtConnectionState.CONNECTED

    /** Subscribes the /rdv socket to every known receive id and the own inbox. */
    internal fun subscribeRendezvousRids() {
        // Nothing is sent when there are neither receive ids nor an own inbox id.
        val rids = recvRidToPeer.keys.toList() + listOfNotNull(selfInboxRid)
        if (rids.isNotEmpty()) webSocketClient.sendRdvSub(rids)
    }

    // ── Receiving ──

    internal suspend fun pollRendezvousIncoming(userId: String, peerId: String, peerKey: ByteArray) {
        // A peer with no derivable receive id is not polled. Pair mailboxes need no read proof.
        val rid = messageEncryption.rendezvousRecvId(peerId, peerKey) ?: return
        pollRendezvous(rid, null)
    }

    internal suspend fun pollRendezvousInbox(userId: String, rid: String) {
        val nowSec = Clock.System.now().toEpochMilliseconds() / 1000
        // The inbox fetch needs a proof over the id, the current cursor and the current time in
        // seconds.
        pollRendezvous(rid, messageEncryption.inboxReadProof(rid, secureKeyStorage.getRendezvousCursor(rid), nowSec))
    }

    /** Own messages to [peerId] sent from another device are posted, sealed to self, under this id. */
    internal suspend fun pollRendezvousSelfBackup(userId: String, peerId: String) {
        val myKey = secureKeyStorage.getX25519PublicKey() ?: return
        val myPublicKey = secureKeyStorage.getSecp256k1PublicKey() ?: return
        pollRendezvous(messageEncryption.selfInboxId("$userId:$peerId", myKey), null) { sealed ->
            val (data, iv, signature, ephemeral) = sealed.split(".")
            val env = json.decodeFromString(Envelope.serializer(),
                messageEncryption.decryptMessageRaw(data, iv, signature, ephemeral, myPublicKey).content)
            // Only "msg" backups are restored, and ids already stored or deleted locally are
            // skipped.
            if (env.t == "msg" && messageDao.getMessageById(env.id) == null && !deletedMessages.isDeleted(env.id)) {
                env.key?.let { key -> env.fileId?.let { secureKeyStorage.saveFileKey(it, Base64Codec.decode(key)) } }
                // Inserted as SENT from the own id, without a chat preview update or notification.
                messageDao.insertMessage(env.toEntity(ensureChat(peerId), userId, "SENT"))
            }
        }
    }

    private suspend fun pollRendezvous(rid: String, proof: String?, open: suspend (String) -> Unit = { openSealed(it) }) {
        // Fetches items after the stored cursor. A missing body is treated as no items.
        val response = rendezvousApi.fetch(rid, secureKeyStorage.getRendezvousCursor(rid), proof)
        // Sorting by seq lets the cursor advance in order, so an earlier item is never skipped by
        // a later one.
        response.body()?.items.orEmpty().sortedBy { it.seq }.forEach {
            handleRendezvousItem(rid, it.seq, it.sealedPayload, it.kind, open)
        }
    }

    internal suspend fun handleRendezvousPush(event: WebSocketEvent.RendezvousMessage) {
        // An item beyond the next expected one is left to the polling loop, which fetches the gap first.
        if (event.seq > secureKeyStorage.getRendezvousCursor(event.rid) + 1) {
            kickSync()
            return
        }
        handleRendezvousItem(event.rid, event.seq, event.sealedPayload, event.kind)
    }

    /** Opens one mailbox item once: the cursor moves past it whether or not it could be read. */
    private suspend fun handleRendezvousItem(rid: String, seq: Long, sealed: String, kind: String,
                                             open: suspend (String) -> Unit = { openSealed(it) }) {
        // Call signals re-enter as the "signal" kind the call repository reads.
        if (kind == "signal") return
        // The outer lock is held for the whole item. The inner lock is released before open runs,
        // because openSealed takes inboundLock again and a coroutine Mutex is not reentrant.
        rendezvousLock.withLock {
            inboundLock.withLock {
                // Duplicates from both the push and the poll paths stop here.
                if (seq <= secureKeyStorage.getRendezvousCursor(rid)) return
                // The cursor is advanced before opening, so an item that fails to decrypt is never
                // retried.
                secureKeyStorage.setRendezvousCursor(rid, seq)
            }
            if (kind.startsWith("call-")) {
                // The item is re-emitted with the same id and seq as kind "signal". The early
                // return above keeps this class from handling it a second time.
                webSocketClient.injectEvent(WebSocketEvent.RendezvousMessage(rid, seq, sealed, "signal"))
                return
            }
            // Open failures are swallowed. The cursor has already moved past the item.
            runCatching { open(sealed) }
        }
    }

    internal suspend fun handleNewMessage(event: WebSocketEvent.NewMessage) {
        // Pushes of this kind bypass mailbox cursors and rendezvousLock, so only the id checks in
        // handleEnvelope filter duplicates.
        event.sealedPackage?.let { runCatching { openSealed(it) } }
    }

    private suspend fun openSealed(sealed: String) {
        val ssp = json.decodeFromString(MessageEncryption.SealedSenderPackage.serializer(), sealed)
        // Opening the sealed package and decrypting the ratchet message happen under one lock
        // hold, so two inbound items never decrypt at once.
        val raw = inboundLock.withLock {
            val raw = messageEncryption.openSealedSenderFull(ssp)
            raw to messageEncryption.decryptMessageFromSealedSender(raw).content
        }
        val (content, plain) = raw
        // A JSON object with a "g" key goes to the group side along with the sender's X25519 key.
        // Plaintext that is not a JSON object throws here.
        if ("g" in json.parseToJsonElement(plain).jsonObject) {
            groups().handleInbound(content.senderId, content.senderX25519PublicKey, plain)
            return
        }
        handleEnvelope(content.senderId, json.decodeFromString(Envelope.serializer(), plain))
    }

    private suspend fun handleEnvelope(senderId: String, env: Envelope) {
        // Locally blocked senders are dropped for every envelope kind.
        if (secureKeyStorage.isBlockedLocal(senderId)) return
        when (env.t) {
            "msg" -> {
                // An id that was deleted locally or is already stored is ignored, so replays and
                // duplicates add nothing.
                if (deletedMessages.isDeleted(env.id) || messageDao.getMessageById(env.id) != null) return
                val chatId = ensureChat(senderId)
                // The file key is saved under the file id before the row is inserted, so the
                // attachment can be downloaded right away.
                env.key?.let { key -> env.fileId?.let { secureKeyStorage.saveFileKey(it, Base64Codec.decode(key)) } }
                val entity = env.toEntity(chatId, senderId, "DELIVERED")
                messageDao.insertMessage(entity)
                // The preview is flagged as unread and the unread counter goes up by one for each
                // new message.
                chatDao.updateLastMessage(chatId, entity.id, env.ts, senderId, preview(entity), true)
                chatDao.incrementUnreadCount(chatId)
                _incomingMessages.emit(entity.toDecrypted())
                val name = secureKeyStorage.getUserDisplayName(senderId) ?: senderId.take(8)
                // Notification errors are ignored once the message is stored and emitted.
                runCatching { notificationHelper.showMessageNotification(chatId, name, preview(entity)) }
            }
            "read" -> {
                messageDao.updateMessageStatus(env.id, "READ")
                _readReceipts.emit(env.id)
            }
            "typing" -> _typingStatus.emit(Pair(senderId, env.n != 0L))
            "edit" -> if (messageDao.getMessageById(env.id)?.senderId == senderId) messageDao.updateMessageContent(env.id, env.txt, true)
            "del" -> {
                val message = messageDao.getMessageById(env.id)
                // A delete is honoured only when the message belongs to the chat with this sender.
                if (message != null && message.chatId == chatIdFor(senderId)) {
                    deleteMessageLocal(env.id)
                    _remoteDeletions.emit(env.id)
                }
            }
            "timer" -> {
                val chatId = chatIdFor(senderId)
                // A timer of 0 stops sweeping for this chat, since sweepDisappearing skips values
                // of zero or below.
                chatTimers.putLong(chatId, env.n)
                _timerUpdates.emit(Pair(chatId, env.n))
            }
            "creq" -> {
                contactReqNicks[senderId] = env.txt
                // The request is re-emitted as a socket event carrying the envelope's id as the
                // request id.
                webSocketClient.injectEvent(WebSocketEvent.ContactRequest(env.id, senderId))
            }
            "cacc" -> {
                contactReqNicks[senderId] = env.txt
                webSocketClient.injectEvent(WebSocketEvent.ContactRequestAccepted(senderId, chatIdFor(senderId)))
            }
            "profile" -> {
                // A blank nickname keeps the stored name. Only an existing user row is updated,
                // and a null avatar keeps the old one.
                if (env.txt.isNotBlank()) secureKeyStorage.saveUserDisplayName(senderId, env.txt)
                userDao.getUserById(senderId)?.let { user ->
                    userDao.updateUser(user.copy(nickname = env.txt.ifBlank { user.nickname }, avatar = env.replyText ?: user.avatar))
                }
                _profileUpdates.emit(senderId)
            }
            "wipe" -> {
                // The whole chat is wiped locally whatever the scope text. That text is only
                // passed on in the notice.
                wipeLocal(chatIdFor(senderId))
                _remoteWipes.emit(AuthWebSocket.WipeNotice(senderId, env.txt))
            }
            else -> Unit
        }
    }

    companion object {
        /**
         * 100 MiB, which is 104,857,600 bytes.
         */
        private const val MAX_FILE_BYTES = 100L * 1024 * 1024
    }
}

/** Wakes the polling loop whenever the main socket's state changes, so the new pace applies at once. */
internal suspend fun watchWebSocketState(repository: MessageRepositoryImpl) {
    // Each emitted state queues a wake. The conflated channel merges a burst of changes into a
    // single one.
    repository.webSocketClient.connectionState.collect { repository.kickSync() }
}
