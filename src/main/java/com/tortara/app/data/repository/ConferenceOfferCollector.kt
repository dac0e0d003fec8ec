package com.tortara.app.data.repository

import app.webrtc.OutboundSdp
import kotlinx.coroutines.flow.FlowCollector

/**
 * Seals each locally-produced conference offer/answer to its peer as an
 * envelope of kind `csig`.
 */
internal class ConferenceOfferCollector(private val repository: GroupRepositoryImpl, private val gid: String, private val callId: String) : FlowCollector<OutboundSdp> {
    override suspend fun emit(value: OutboundSdp) {
        repository.sealCsig(value.peerId, GroupRepositoryImpl.Env(g = gid, k = "csig", cid = callId, a = if (value.isOffer) "offer" else "answer", s = value.description, t = repository.nowMs()))
    }
}
