/*
 * Feeds every SDP offer and answer the conference manager emits into ConferenceOfferCollector,
 * which seals it per peer.
 */
package com.tortara.app.data.repository

import app.webrtc.IceCandidateReceiver

internal suspend fun collectConferenceOffers(repository: GroupRepositoryImpl, gid: String, callId: String) {
    (repository.conferenceManager as IceCandidateReceiver).sdpSink.collect(ConferenceOfferCollector(repository, gid, callId))
}
