package com.tortara.app.data.repository

import app.webrtc.OutboundIce
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Seals each locally-produced conference ICE candidate to its peer as an
 * envelope of kind `csig` with action `ice`; the candidate is sent as JSON.
 */
internal class ConferenceCandidateCollector(private val repository: GroupRepositoryImpl, private val gid: String, private val callId: String) : FlowCollector<OutboundIce> {
    override suspend fun emit(value: OutboundIce) {
        repository.sealCsig(value.peerId, GroupRepositoryImpl.Env(g = gid, k = "csig", cid = callId, a = "ice", i = buildJsonObject {
            put("candidate", value.candidate); value.sdpMid?.let { put("sdpMid", it) }; put("sdpMLineIndex", value.sdpMLineIndex)
        }.toString(), t = repository.nowMs()))
    }
}
