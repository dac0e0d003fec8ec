/*
 * Checks how WsProtocol turns raw WebSocket frame text into WebSocketEvent values, with no network
 * involved. The cases cover camelCase keys falling back to snake_case ones and default values.
 * They also cover events surviving a round trip through toJsonObject, call frames read from the
 * root object, rendezvous payloads being unpadded, online statuses being filtered, frames without
 * a handled type becoming Unknown, and token expiry being read from the middle segment of a token.
 */
package com.tortara.app.data.remote

import com.tortara.app.crypto.RendezvousPadding
import com.tortara.app.data.remote.websocket.WebSocketEvent
import com.tortara.app.data.remote.websocket.WsProtocol
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Base64

class WsProtocolTest {
    @Test
    fun dataFieldsTakeTheSnakeKeyWhenTheCamelOneIsNullAndEventsRoundTrip() {
        val msg = WsProtocol.parseEvent(
            """{"type":"new_message","data":{"id":"m1","senderId":null,"sender_id":"s","chat_id":"c","sequenceNumber":"7"}}""",
        ) as WebSocketEvent.NewMessage
        // "senderId" is null, so the snake key "s" is used; the missing type and createdAt default
        // to "text" and the empty string.
        assertEquals(listOf("s", "c", "text", ""), listOf(msg.senderId, msg.chatId, msg.type, msg.createdAt))
        // The sequence number arrives as the string "7" and still parses to the number 7.
        assertEquals(7, msg.sequenceNumber)
        // The frame an event is sent as parses back to the same event.
        for (event in listOf(msg, WebSocketEvent.CallAccepted("c1", "u2"), WebSocketEvent.TypingStatus("u", true))) {
            // For each event, parsing the frame built by toJsonObject must give back an equal
            // event.
            assertEquals(event, WsProtocol.parseEvent(event.toJsonObject().toString()))
        }
    }

    @Test
    fun snakeCaseCallFramesReadTheRootAndCallEndsFallBackToFromUserId() {
        val ice = WsProtocol.parseEvent(
            """{"type":"ice","call_id":"c","from_user_id":"u","candidate":{"candidate":"x","sdpMLineIndex":2}}""",
        ) as WebSocketEvent.IncomingIceCandidate
        // This frame has no "data" object, so the ids come from the root; the candidate's fields
        // come from the nested object, the absent one is null, and sdpMLineIndex is 2.
        assertEquals(WebSocketEvent.IncomingIceCandidate("c", "u", "x", null, 2), ice)
        // call_type "video" gives true, and the missing sdp defaults to the empty string.
        assertEquals(WebSocketEvent.IncomingCallOffer("c", "u", "", true),
            WsProtocol.parseEvent("""{"type":"offer","call_id":"c","from_user_id":"u","call_type":"video"}"""))
        // A call_ended frame with only fromUserId in data still fills the second field with "u".
        assertEquals(WebSocketEvent.CallEnded("c", "u"),
            WsProtocol.parseEvent("""{"type":"call_ended","data":{"callId":"c","fromUserId":"u"}}"""))
    }

    @Test
    fun rendezvousPayloadIsUnpaddedAndOddFramesGiveUnknownOrEmptyValues() {
        val padded = RendezvousPadding.pad("sealed")
        // seq 5 becomes 5L, the padded payload comes back as "sealed", and the last field defaults
        // to "message".
        assertEquals(WebSocketEvent.RendezvousMessage("r", 5L, "sealed", "message"),
            WsProtocol.parseEvent("""{"type":"rdv_msg","data":{"rid":"r","seq":5,"sealed_payload":"$padded"}}"""))
        assertEquals(WebSocketEvent.OnlineStatuses(mapOf("a" to true)),
            WsProtocol.parseEvent("""{"type":"online_statuses","data":{"statuses":{"a":true,"b":1}}}"""))
        val raw = """{"type":null}"""
        // A null type gives Unknown holding the raw frame text unchanged.
        assertEquals(WebSocketEvent.Unknown(raw), WsProtocol.parseEvent(raw))
        // A "pong" frame is also returned as Unknown with its text.
        assertEquals(WebSocketEvent.Unknown("""{"type":"pong"}"""), WsProtocol.parseEvent("""{"type":"pong"}"""))
    }

    @Test
    fun tokenExpiryIsReadFromTheUrlSafePayloadSegment() {
        val payload = Base64.getUrlEncoder().withoutPadding().encodeToString("""{"exp":"1700000000"}""".toByteArray())
        // The payload segment sits between the two dots and is URL-safe Base64 without padding;
        // "exp" is given as a string and still comes back as a Long.
        assertEquals(1700000000L, WsProtocol.tokenExpEpoch("h.$payload.s"))
        // A string with no dot-separated segments yields null, not an exception.
        assertNull(WsProtocol.tokenExpEpoch("0123abcd"))
    }
}
