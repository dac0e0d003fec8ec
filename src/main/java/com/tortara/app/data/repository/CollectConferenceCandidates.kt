/*
 * Feeds every ICE candidate the conference manager emits into ConferenceCandidateCollector, which
 * seals it per peer.
 */
package com.tortara.app.data.repository

import app.webrtc.IceCandidateReceiver

internal suspend fun collectConferenceCandidates(repository: GroupRepositoryImpl, gid: String, callId: String) {
    (repository.conferenceManager as IceCandidateReceiver).iceSink.collect(ConferenceCandidateCollector(repository, gid, callId))
}
