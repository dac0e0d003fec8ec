package com.tortara.app.domain.model

/** A peer's keys differ from the ones pinned for it and have not been accepted yet. */
class PeerKeyChangedException(val userId: String) : Exception("Peer keys changed: $userId")
