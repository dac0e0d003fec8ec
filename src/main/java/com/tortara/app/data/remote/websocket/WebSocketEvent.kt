/*
 * Defines every realtime event as a subclass of one sealed type and turns outbound events into
 * JSON frames. Wire events hold the fields of a frame, Connected, Disconnected and Error carry
 * local connection changes, and Unknown keeps the raw text. toJsonObject writes a top-level type
 * name plus the event's fields in a nested data object, and a local helper makes every branch set
 * both keys the same way.
 */
package com.tortara.app.data.remote.websocket

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** One realtime event: a frame [WsProtocol.parseEvent] read, or a local connection change. */
sealed class WebSocketEvent {
    /**
     * Carries a message with its encryption fields as strings, most of them nullable. Its own type
     * field is the message type and ends up inside data, separate from the frame's top-level type.
     */
    data class NewMessage(
        val id: String,
        val senderId: String?,
        val receiverId: String,
        val chatId: String,
        val payload: String?,
        val sealedPackage: String?,
        val encryptedData: String?,
        val iv: String?,
        val signature: String?,
        val ephemeralPublicKey: String?,
        val senderBackup: String?,
        val senderBackupIv: String?,
        val type: String,
        val sequenceNumber: Int?,
        val createdAt: String,
        val fileId: String?,
    ) : WebSocketEvent()
    data class TypingStatus(val userId: String, val isTyping: Boolean) : WebSocketEvent()
    data class MessageRead(val messageId: String, val chatId: String) : WebSocketEvent()
    data class ContactRequest(val requestId: String, val fromId: String) : WebSocketEvent()
    data class ContactRequestAccepted(val byId: String, val chatId: String) : WebSocketEvent()
    data class OnlineStatus(val userId: String, val isOnline: Boolean) : WebSocketEvent()
    data class OnlineStatuses(val statuses: Map<String, Boolean>) : WebSocketEvent()
    data class IncomingCallOffer(val callId: String, val fromUserId: String, val sdp: String, val isVideo: Boolean) : WebSocketEvent()
    data class IncomingCallAnswer(val callId: String, val fromUserId: String, val sdp: String) : WebSocketEvent()
    data class IncomingIceCandidate(
        val callId: String, val fromUserId: String, val candidate: String, val sdpMid: String?, val sdpMLineIndex: Int,
    ) : WebSocketEvent()
    data class IncomingHangup(val callId: String, val fromUserId: String) : WebSocketEvent()
    data class CallRejected(val callId: String, val senderId: String) : WebSocketEvent()
    data class CallEnded(val callId: String, val senderId: String) : WebSocketEvent()
    data class CallAccepted(val callId: String, val senderId: String) : WebSocketEvent()
    data class RendezvousMessage(val rid: String, val seq: Long, val sealedPayload: String, val kind: String) : WebSocketEvent()
    data class Unknown(val raw: String) : WebSocketEvent()
    /**
     * Connected is an object, so every Connected is the same instance and its branch below needs
     * no is check.
     */
    object Connected : WebSocketEvent()
    data class Disconnected(val code: Int, val reason: String) : WebSocketEvent()
    data class Error(val message: String) : WebSocketEvent()

    /** The outbound frame: the wire type and, under "data", the fields [WsProtocol.parseEvent] reads back. */
    fun toJsonObject(): JsonObject = buildJsonObject {
        // Puts type first, then builds data with the given body; both keys go on the same outer
        // object.
        fun data(type: String, body: kotlinx.serialization.json.JsonObjectBuilder.() -> Unit) {
            put("type", type)
            putJsonObject("data", body)
        }
        // The when has a branch for each subclass, so a new event type needs its own branch here
        // to pick its wire name. Unknown, Connected, Disconnected and Error all produce just
        // {"type":"unknown"} with no data object.
        when (val e = this@WebSocketEvent) {
            is NewMessage -> data("new_message") {
                // put with a null value writes JSON null, so absent fields stay in data as null
                // rather than being left out.
                put("id", e.id); put("senderId", e.senderId); put("receiverId", e.receiverId); put("chatId", e.chatId)
                put("payload", e.payload); put("sealedPackage", e.sealedPackage); put("encryptedData", e.encryptedData)
                put("iv", e.iv); put("signature", e.signature); put("ephemeralPublicKey", e.ephemeralPublicKey)
                put("senderBackup", e.senderBackup); put("senderBackupIv", e.senderBackupIv); put("type", e.type)
                // This inner type is the message type; the frame keeps new_message as its type at
                // the outer level.
                put("sequenceNumber", e.sequenceNumber); put("createdAt", e.createdAt); put("fileId", e.fileId)
            }
            is TypingStatus -> data("typing") { put("userId", e.userId); put("isTyping", e.isTyping) }
            is MessageRead -> data("message_read") { put("messageId", e.messageId); put("chatId", e.chatId) }
            is ContactRequest -> data("contact_request") { put("requestId", e.requestId); put("fromId", e.fromId) }
            is ContactRequestAccepted -> data("contact_request_accepted") { put("byId", e.byId); put("chatId", e.chatId) }
            is OnlineStatus -> data("online_status") { put("userId", e.userId); put("isOnline", e.isOnline) }
            is OnlineStatuses -> data("online_statuses") {
                // Each user id becomes a key holding its online flag, e.g. a map of a to true and
                // b to false is written as statuses {"a":true,"b":false}.
                putJsonObject("statuses") { e.statuses.forEach { (id, online) -> put(id, online) } }
            }
            is IncomingCallOffer -> data("call_offer") {
                put("callId", e.callId); put("fromUserId", e.fromUserId); put("sdp", e.sdp); put("isVideo", e.isVideo)
            }
            is IncomingCallAnswer -> data("call_answer") { put("callId", e.callId); put("fromUserId", e.fromUserId); put("sdp", e.sdp) }
            is IncomingIceCandidate -> data("ice_candidate") {
                put("callId", e.callId); put("fromUserId", e.fromUserId); put("candidate", e.candidate)
                // A null sdpMid is written as JSON null, while sdpMLineIndex is always a number.
                put("sdpMid", e.sdpMid); put("sdpMLineIndex", e.sdpMLineIndex)
            }
            is IncomingHangup -> data("call_hangup") { put("callId", e.callId); put("fromUserId", e.fromUserId) }
            is CallRejected -> data("call_rejected") { put("callId", e.callId); put("senderId", e.senderId) }
            is CallEnded -> data("call_ended") { put("callId", e.callId); put("senderId", e.senderId) }
            is CallAccepted -> data("call_accepted") { put("callId", e.callId); put("senderId", e.senderId) }
            is RendezvousMessage -> data("rdv_msg") {
                // This frame writes sealed_payload in snake case, while every other key in this
                // function is camel case.
                put("rid", e.rid); put("seq", e.seq); put("sealed_payload", e.sealedPayload); put("kind", e.kind)
            }
            is Unknown, Connected, is Disconnected, is Error -> put("type", "unknown")
        }
    }
}
