package com.tortara.app.domain.repository

import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.model.MessageType
import com.tortara.app.domain.model.SendMessageRequest
import kotlinx.coroutines.flow.SharedFlow

interface MessageRepository {
    // Message operations
    suspend fun sendMessage(request: SendMessageRequest): Result<DecryptedMessage>
    /** Sends a reference to a file the caller encrypted and uploaded ([uploadEncryptedFile]). */
    suspend fun sendMessage(recipientId: String, text: String, isE2EE: Boolean, mediaPath: String?, mediaSizeBytes: Long): Result<DecryptedMessage>
    /** Uploads an already encrypted file to the blob store; returns its blob id. */
    suspend fun uploadEncryptedFile(file: java.io.File): String
    suspend fun sendFile(peerId: String, filePath: String, messageType: com.tortara.app.domain.model.MessageType): Result<DecryptedMessage>
    /**
     * limit defaults to 50. beforeId and afterId are optional cursors, and when both are null no
     * cursor is sent.
     */
    suspend fun getMessageHistory(peerId: String, limit: Int = 50, beforeId: String? = null, afterId: String? = null, chatId: String? = null): Result<List<DecryptedMessage>>
    /** Locally stored messages with [peerId], decrypted. */
    suspend fun getLocalMessages(peerId: String, limit: Int = 200): List<com.tortara.app.domain.model.DecryptedMessage>
    /**
     * Returns the bytes and their FileEncryption metadata together in one FileDownloadResult.
     */
    suspend fun downloadFile(fileId: String): Result<FileDownloadResult>
    suspend fun markAsRead(messageId: String): Result<Unit>
    /**
     * Not suspending and returns no Result, so a failed typing update is never reported to the
     * caller.
     */
    fun sendTypingStatus(to: String, typing: Boolean)
    suspend fun deleteMessage(messageId: String): Result<Unit>
    /** Edits a sent message. */
    suspend fun editMessage(messageId: String, newText: String): Result<Unit>
    /** Deletes a message for the peer too ("gone for everyone"). */
    suspend fun deleteForEveryone(messageId: String, peerId: String, conversationId: String): Result<Unit>
    /** Local-only delete of one message. */
    suspend fun deleteMessageLocal(messageId: String)
    suspend fun resendMessage(messageId: String): Result<DecryptedMessage>
    suspend fun forwardMessage(sourceMessageId: String, targetRecipientId: String): Result<DecryptedMessage>
    /** Received messages in [chatId] whose text contains [query]. */
    fun searchReceivedMessage(query: String, chatId: String): kotlinx.coroutines.flow.Flow<List<DecryptedMessage>>
    /**
     * scope is a plain String, so the type does not check its accepted values. notifyPeer decides
     * whether the peer is told.
     */
    suspend fun wipeConversation(
        peerId: String,
        scope: String,
        notifyPeer: Boolean
    ): Result<Unit>
    /**
     * lastMessageHint is nullable, so a notice can be sent with no hint.
     */
    suspend fun sendBlockNotice(targetUserId: String, lastMessageHint: String?): Result<Unit>
    suspend fun pinMessage(messageId: String, pinned: Boolean): Result<Unit>

    // Kicks the outbox sync.
    fun kickSync()

    // WebSocket
    fun connectWebSocket()
    fun disconnectWebSocket()
    fun isWebSocketConnected(): Boolean
    /**
     * These SharedFlows deliver events only to collectors subscribed at the time, beyond any
     * replay they keep.
     */
    val incomingMessages: SharedFlow<DecryptedMessage>
    val typingStatus: SharedFlow<Pair<String, Boolean>>
    val readReceipts: SharedFlow<String>
    // Remote deletions ("delete for everyone").
    val remoteDeletions: SharedFlow<String>
    // Profile update events.
    val profileUpdates: SharedFlow<String>
    // Remote disappearing-timer events as (peerId, seconds).
    val timerUpdates: SharedFlow<Pair<String, Long>>
    val remoteWipes: SharedFlow<AuthWebSocket.WipeNotice>

    /**
     * True iff [peerId] has a pinned identity key that differs from the key
     * now advertised.
     */
    suspend fun isPeerKeyChanged(peerId: String): Boolean

    /** Accepts a peer's new key. */
    suspend fun acceptPeerKeyChange(peerId: String)

    // ── Disappearing messages ──
    fun markRead(messageId: String, peerId: String, conversationId: String)
    suspend fun sendDisappearingTimer(peerId: String, conversationId: String, seconds: Long)
    suspend fun sweepDisappearing()

    // ── Contact requests ──
    /** Sends a contact request to [peerId]. */
    suspend fun sendContactRequest(peerId: String): Boolean
    /** Accepts [peerId]'s contact request. */
    suspend fun sendContactAccept(peerId: String): Boolean
    /** The stored nick of a still-pending incoming contact request from [peerId] (else null). */
    fun contactReqNick(peerId: String): String?

    /**
     * Publishes this device's profile (own nick + avatar) to one peer
     * conversation.
     */
    suspend fun sendProfileCard(peerId: String, conversationId: String)

    /**
     * Pushes this device's profile to every contact right now.
     */
    suspend fun broadcastProfileToContacts()
}
