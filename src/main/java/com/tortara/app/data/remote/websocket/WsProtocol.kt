/*
 * Turns raw WebSocket text frames into typed WebSocketEvent values, and reads the expiry from a
 * JWT access token. parseEvent parses the JSON once and branches on the root "type" string. Most
 * frame types take their fields from the nested "data" object, some accepting a snake_case key as
 * a fallback; the short call-signalling types take theirs from the root. Missing or null fields
 * mostly become empty strings, false or 0 instead of errors, and unknown types come back as
 * Unknown carrying the original text. The rdv_msg branch is the only one that calls out to another
 * component, passing the sealed payload through RendezvousPadding.unpad.
 */
package com.tortara.app.data.remote.websocket

import com.tortara.app.crypto.RendezvousPadding

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

import util.Base64Decoder

/**
 * WebSocket protocol helpers: [parseEvent] (tagged-envelope JSON → [WebSocketEvent]) and
 * [tokenExpEpoch] (exp claim from a JWT access token). Pure parsing, no connection state.
 */
object WsProtocol {

    /**
     * Each branch reads only the keys of its own frame type, so adding a type means adding a
     * branch before the else.
     */
    fun parseEvent(json: String): WebSocketEvent {
        // If the JSON is malformed or the root is not an object, this line throws, and nothing in
        // parseEvent catches it, unlike tokenExpEpoch.
        val root = Json.parseToJsonElement(json).jsonObject
        // A missing or JSON-null type yields Unknown with the raw text. A type holding an object
        // or array makes jsonPrimitive throw instead.
        val typeStr = root["type"]?.jsonPrimitive?.contentOrNull ?: return WebSocketEvent.Unknown(json)
        // When "data" is absent, every data lookup below is null and the fields take their
        // defaults. A "data" value that is not an object, including JSON null, throws here.
        val data = root["data"]?.jsonObject

        // First key whose value is a non-null primitive wins; other value kinds are skipped.
        fun str(vararg keys: String): String? {
            for (key in keys) {
                // JsonNull is itself a JsonPrimitive whose content is the text "null". Without
                // takeUnless, {"senderId":null,"sender_id":"u1"} would return "null" instead of
                // falling through to "u1".
                val primitive = data?.get(key)?.takeUnless { it is JsonNull } as? JsonPrimitive
                if (primitive != null) return primitive.content
            }
            return null
        }
        // A primitive that is not an integer, such as "abc" or 1.5, is skipped so the next key can
        // be tried. With the single key used for sequenceNumber, that means null.
        fun int(vararg keys: String): Int? {
            for (key in keys) {
                val primitive = data?.get(key)?.takeUnless { it is JsonNull } as? JsonPrimitive
                primitive?.intOrNull?.let { return it }
            }
            return null
        }

        // Branches that read data directly call jsonPrimitive, which throws on an object or array
        // value. A JSON null still falls to the default, because contentOrNull and booleanOrNull
        // return null for it. call_accepted and call_accept accept either shape: callId and
        // senderId come from data first, then from the root's snake_case keys.
        return when (typeStr) {
            "new_message" -> WebSocketEvent.NewMessage(
                id = str("id") ?: "",
                senderId = str("senderId", "sender_id"),
                receiverId = str("receiverId", "receiver_id") ?: "",
                chatId = str("chatId", "chat_id") ?: "",
                payload = str("payload"),
                sealedPackage = str("sealedPackage", "sealed_package"),
                encryptedData = str("encryptedData"),
                iv = str("iv"),
                signature = str("signature"),
                ephemeralPublicKey = str("ephemeralPublicKey"),
                senderBackup = str("senderBackup"),
                senderBackupIv = str("senderBackupIv"),
                type = str("type") ?: "text",
                sequenceNumber = int("sequenceNumber"),
                createdAt = str("createdAt", "created_at") ?: "",
                fileId = str("fileId", "file_id"),
            )
            "typing" -> WebSocketEvent.TypingStatus(
                userId = data?.get("userId")?.jsonPrimitive?.contentOrNull ?: "",
                isTyping = data?.get("isTyping")?.jsonPrimitive?.booleanOrNull ?: false
            )
            "message_read" -> WebSocketEvent.MessageRead(
                messageId = data?.get("messageId")?.jsonPrimitive?.contentOrNull ?: "",
                chatId = data?.get("chatId")?.jsonPrimitive?.contentOrNull ?: ""
            )
            "contact_request" -> WebSocketEvent.ContactRequest(
                requestId = data?.get("requestId")?.takeUnless { it is JsonNull }?.jsonPrimitive?.contentOrNull ?: "",
                fromId = data?.get("fromId")?.takeUnless { it is JsonNull }?.jsonPrimitive?.contentOrNull ?: ""
            )
            "contact_request_accepted" -> WebSocketEvent.ContactRequestAccepted(
                byId = data?.get("byId")?.takeUnless { it is JsonNull }?.jsonPrimitive?.contentOrNull ?: "",
                chatId = data?.get("chatId")?.takeUnless { it is JsonNull }?.jsonPrimitive?.contentOrNull ?: "",
            )
            "online_status" -> WebSocketEvent.OnlineStatus(
                userId = data?.get("userId")?.jsonPrimitive?.contentOrNull ?: "",
                isOnline = data?.get("isOnline")?.jsonPrimitive?.booleanOrNull ?: false
            )
            "call_offer" -> WebSocketEvent.IncomingCallOffer(
                callId = data?.get("callId")?.jsonPrimitive?.contentOrNull ?: "",
                fromUserId = data?.get("fromUserId")?.jsonPrimitive?.contentOrNull ?: "",
                sdp = data?.get("sdp")?.jsonPrimitive?.contentOrNull ?: "",
                isVideo = data?.get("isVideo")?.jsonPrimitive?.booleanOrNull ?: false
            )
            "online_statuses" -> {
                // If "statuses" is missing or not an object, the result is an empty map rather
                // than an error.
                val statuses = data?.get("statuses") as? JsonObject ?: JsonObject(emptyMap())
                // Entries whose value is not a boolean primitive are dropped. For example,
                // {"a":true,"b":"x","c":null} becomes {a=true}.
                val map = statuses.entries.mapNotNull { (k, v) ->
                    (v as? JsonPrimitive)?.booleanOrNull?.let { k to it }
                }.toMap()
                WebSocketEvent.OnlineStatuses(statuses = map)
            }
            "call_answer" -> WebSocketEvent.IncomingCallAnswer(
                callId = data?.get("callId")?.jsonPrimitive?.contentOrNull ?: "",
                fromUserId = data?.get("fromUserId")?.jsonPrimitive?.contentOrNull ?: "",
                sdp = data?.get("sdp")?.jsonPrimitive?.contentOrNull ?: ""
            )
            "ice_candidate" -> WebSocketEvent.IncomingIceCandidate(
                callId = data?.get("callId")?.jsonPrimitive?.contentOrNull ?: "",
                fromUserId = data?.get("fromUserId")?.jsonPrimitive?.contentOrNull ?: "",
                candidate = data?.get("candidate")?.jsonPrimitive?.contentOrNull ?: "",
                sdpMid = data?.get("sdpMid")?.jsonPrimitive?.contentOrNull,
                sdpMLineIndex = data?.get("sdpMLineIndex")?.jsonPrimitive?.intOrNull ?: 0
            )
            "call_rejected" -> WebSocketEvent.CallRejected(
                callId = data?.get("callId")?.jsonPrimitive?.contentOrNull ?: "",
                senderId = data?.get("senderId")?.jsonPrimitive?.contentOrNull
                    ?: data?.get("fromUserId")?.jsonPrimitive?.contentOrNull ?: ""
            )
            "call_ended" -> WebSocketEvent.CallEnded(
                callId = data?.get("callId")?.jsonPrimitive?.contentOrNull ?: "",
                senderId = data?.get("senderId")?.jsonPrimitive?.contentOrNull
                    ?: data?.get("fromUserId")?.jsonPrimitive?.contentOrNull ?: ""
            )
            "call_hangup" -> WebSocketEvent.IncomingHangup(
                callId = data?.get("callId")?.jsonPrimitive?.contentOrNull ?: "",
                fromUserId = data?.get("fromUserId")?.jsonPrimitive?.contentOrNull ?: ""
            )

            // ── Snake_case envelope: fields sit on the root object instead of under "data" ──
            "offer" -> WebSocketEvent.IncomingCallOffer(
                callId = root["call_id"]?.jsonPrimitive?.contentOrNull ?: "",
                fromUserId = root["from_user_id"]?.jsonPrimitive?.contentOrNull ?: "",
                sdp = root["sdp"]?.jsonPrimitive?.contentOrNull ?: "",
                isVideo = root["call_type"]?.jsonPrimitive?.contentOrNull == "video",
            )
            "answer" -> WebSocketEvent.IncomingCallAnswer(
                callId = root["call_id"]?.jsonPrimitive?.contentOrNull ?: "",
                fromUserId = root["from_user_id"]?.jsonPrimitive?.contentOrNull ?: "",
                sdp = root["sdp"]?.jsonPrimitive?.contentOrNull ?: "",
            )
            "ice" -> {
                // The root "candidate" must be an object here, and a plain string makes jsonObject
                // throw. When it is absent, candidate is "", sdpMid is null and sdpMLineIndex is
                // 0.
                val candidateObj = root["candidate"]?.jsonObject
                WebSocketEvent.IncomingIceCandidate(
                    callId = root["call_id"]?.jsonPrimitive?.contentOrNull ?: "",
                    fromUserId = root["from_user_id"]?.jsonPrimitive?.contentOrNull ?: "",
                    candidate = candidateObj?.get("candidate")?.jsonPrimitive?.contentOrNull ?: "",
                    sdpMid = candidateObj?.get("sdpMid")?.jsonPrimitive?.contentOrNull,
                    sdpMLineIndex = candidateObj?.get("sdpMLineIndex")?.jsonPrimitive?.intOrNull ?: 0,
                )
            }
            "hangup" -> WebSocketEvent.IncomingHangup(
                callId = root["call_id"]?.jsonPrimitive?.contentOrNull ?: "",
                fromUserId = root["from_user_id"]?.jsonPrimitive?.contentOrNull ?: "",
            )

            "rdv_msg" -> {
                // The padded text is read first so that the event stores only the unpadded result.
                // A missing sealed_payload still reaches unpad, as an empty string.
                val sealedPayload = data?.get("sealed_payload")?.jsonPrimitive?.contentOrNull ?: ""
                // A seq that is absent or not a whole number becomes 0L, and a missing kind
                // becomes "message".
                WebSocketEvent.RendezvousMessage(
                    rid = data?.get("rid")?.jsonPrimitive?.contentOrNull ?: "",
                    seq = data?.get("seq")?.jsonPrimitive?.longOrNull ?: 0L,
                    sealedPayload = RendezvousPadding.unpad(sealedPayload),
                    kind = data?.get("kind")?.jsonPrimitive?.contentOrNull ?: "message",
                )
            }

            "call_accepted", "call_accept" -> WebSocketEvent.CallAccepted(
                callId = data?.get("callId")?.jsonPrimitive?.contentOrNull
                    ?: root["call_id"]?.jsonPrimitive?.contentOrNull ?: "",
                senderId = data?.get("senderId")?.jsonPrimitive?.contentOrNull
                    ?: data?.get("fromUserId")?.jsonPrimitive?.contentOrNull
                    ?: root["from_user_id"]?.jsonPrimitive?.contentOrNull ?: ""
            )
            else -> WebSocketEvent.Unknown(json)
        }
    }

    /** Reads the positive "exp" claim from the token's payload segment; null when absent or unreadable. */
    fun tokenExpEpoch(token: String): Long? {
        // Every failure, whether bad encoding, non-JSON text or a non-object payload, ends as
        // null, so callers only need a null check.
        return try {
            val parts = token.split(".")
            // At least a header and payload segment are needed. Only parts[1] is read, and the
            // signature segment is not examined here.
            if (parts.size < 2) return null
            // The decoded bytes are read as UTF-8 text and must form a JSON object for the "exp"
            // lookup below.
            val payload = Base64Decoder.decode(parts[1]).decodeToString()
            // longOrNull accepts only integral values. An exp of 12345 gives 12345L, while "abc"
            // or 1.5 gives null.
            val exp = Json.parseToJsonElement(payload).jsonObject["exp"]?.jsonPrimitive?.longOrNull
            // Zero or negative exp values return null, the same as a missing claim. For example,
            // exp 0 yields null.
            exp?.takeIf { it > 0L }
        } catch (e: Throwable) {
            null
        }
    }
}
