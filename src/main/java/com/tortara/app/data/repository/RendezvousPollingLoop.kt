/*
 * Runs an endless background cycle that gathers peer user ids from contacts, one-to-one chats,
 * group members and conference peers, derives a rendezvous receive id for each peer with a known
 * key plus the user's own inbox id, subscribes to all of them over the websocket, then polls each
 * peer, the self backup and the inbox. State carries between rounds through repository fields:
 * recvRidToPeer, selfInboxRid and lastWakeRidsKey. A sibling coroutine watches websocket state for
 * as long as the loop runs.
 */
package com.tortara.app.data.repository

import com.tortara.app.data.remote.api.RendezvousWakeRequest
import com.tortara.app.data.remote.websocket.RtConnectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.Clock

// Answers the websocket's inbox proof challenge only for our own inbox rendezvous id.
internal fun inboxProofIfMatch(selfRid: String, repository: MessageRepositoryImpl, rid: String) =
    if (rid == selfRid) {
        // The time argument is in whole seconds, so 12,345 ms becomes 12.
        repository.messageEncryption.inboxReadProof(rid, -1L, Clock.System.now().toEpochMilliseconds() / 1000)
    } else {
        null
    }

/**
 * Never gives up: it rechecks every 5 seconds until a non-empty id is stored, so the whole loop
 * stalls until then.
 */
private suspend fun loadUserId(repository: MessageRepositoryImpl): String {
    var userId = repository.secureKeyStorage.getUserId()
    while (userId.isNullOrEmpty()) {
        delay(5000L)
        userId = repository.secureKeyStorage.getUserId()
    }
    return userId
}

internal suspend fun CoroutineScope.rendezvousPollingLoop(repository: MessageRepositoryImpl) {
    // Launched in the same scope, so cancelling that scope stops the watcher together with the
    // loop.
    launch { watchWebSocketState(repository) }
    var tick = 0L
    while (true) {
        try {
            val userId = loadUserId(repository)
            val isWsConnected = repository.webSocketClient.connectionState.value == RtConnectionState.CONNECTED
            // Self backup is polled every 4th round while connected, every 15th otherwise.
            val runExtendedPublicHttp = tick % (if (isWsConnected) 4L else 15L) == 0L
            // Because tick starts at 0, the first round always polls self backup; while connected
            // it then runs on rounds 0, 4, 8 and so on.
            tick += 1

            val peerUserIds = mutableSetOf<String>()
            // Each source is wrapped in runCatching, so a failing source only drops its own ids;
            // the set removes duplicates across sources.
            runCatching { repository.contactDao.getAllContactsList() }.getOrNull()?.forEach { contact ->
                if (contact.userId != userId) peerUserIds.add(contact.userId)
            }
            runCatching { repository.chatDao.getAllChats().first() }.getOrNull()?.forEach { chat ->
                if (chat.type != "GROUP") {
                    // For non-group chats, the first non-blank participant that is not the user is
                    // taken as the peer.
                    listOfNotNull(chat.participant1, chat.participant2, chat.otherUserId)
                        .firstOrNull { it != userId && !it.isBlank() }
                        ?.let { peerUserIds.add(it) }
                }
            }
            runCatching { repository.groups().pollableMemberUserIds() }.getOrNull()?.forEach { memberId ->
                if (memberId != userId && !memberId.isBlank()) peerUserIds.add(memberId)
            }
            runCatching { repository.groups().conferencePeerUserIds() }.getOrNull()?.forEach { peerId ->
                if (peerId != userId && !peerId.isBlank()) peerUserIds.add(peerId)
            }

            var statePairs = mutableListOf<Pair<String, ByteArray>>()
            val subscribeHashIds = mutableListOf<String>()
            for (peerUserId in peerUserIds) {
                if (peerUserId == userId) continue
                // Key lookup falls back from the cache to local keys to getPublicKey; a peer with
                // no key is skipped entirely and never polled.
                val bundle = repository.publicKeyCacheGet(peerUserId) ?: repository.localPeerKeys(peerUserId) ?: repository.getPublicKey(peerUserId)
                val peerKey = bundle?.second ?: continue
                val receiveId = repository.messageEncryption.rendezvousRecvId(peerUserId, peerKey)
                // A peer without a receive id is still polled, only not subscribed; the map lets
                // an incoming id be routed back to its peer.
                if (receiveId != null) {
                    repository.recvRidToPeer[receiveId] = peerUserId
                    subscribeHashIds.add(receiveId)
                }
                statePairs.add(Pair(peerUserId, peerKey))
            }

            // If this block fails, selfInboxRid keeps whatever value it already held, and the
            // inbox poll below uses that.
            runCatching {
                val selfPublicKey = repository.secureKeyStorage.getX25519PublicKey()
                if (selfPublicKey != null) {
                    val inboxRid = repository.messageEncryption.selfInboxId(userId, selfPublicKey)
                    repository.selfInboxRid = inboxRid
                    subscribeHashIds.add(inboxRid)
                    @Suppress("UNCHECKED_CAST")
                    repository.webSocketClient.inboxProofProvider = InboxProofProvider(repository, inboxRid) as (String) -> String?
                }
            }

            if (subscribeHashIds.isNotEmpty()) {
                runCatching { repository.webSocketClient.sendRdvSub(subscribeHashIds) }
            }

            for (pair in statePairs) {
                repository.pollRendezvousIncoming(userId, pair.first, pair.second)
                if (runExtendedPublicHttp) {
                    repository.pollRendezvousSelfBackup(userId, pair.first)
                }
            }

            val inboxRidValue = repository.selfInboxRid
            if (inboxRidValue != null) {
                repository.pollRendezvousInbox(userId, inboxRidValue)
            }

            val fcmToken = repository.secureKeyStorage.fcmToken
            val altToken = repository.secureKeyStorage.altPushToken
            // Wake registration is repeated only when the ids or push tokens change.
            val wakeKey = "${subscribeHashIds.joinToString()}|$fcmToken|$altToken".hashCode()
            if (subscribeHashIds.isNotEmpty() && wakeKey != repository.lastWakeRidsKey) {
                if (!fcmToken.isNullOrBlank() || !altToken.isNullOrBlank()) {
                    var registered = false
                    if (!fcmToken.isNullOrBlank()) {
                        runCatching {
                            repository.rendezvousApi.registerWake(RendezvousWakeRequest(subscribeHashIds, fcmToken))
                        }.onSuccess { registered = true }
                    }
                    if (!altToken.isNullOrBlank()) {
                        runCatching {
                            repository.rendezvousApi.registerWake(RendezvousWakeRequest(subscribeHashIds, altToken))
                        }.onSuccess { registered = true }
                    }
                    // One successful token is enough to record the key, so if the other token
                    // failed it is not retried until ids or tokens change.
                    if (registered) {
                        repository.lastWakeRidsKey = wakeKey
                    }
                }
            }
        } catch (_: Exception) {
        }

        // Reached after every round, including one cut short by an exception, so a failing round
        // still waits before the next try.
        val delayMs = if (repository.webSocketClient.connectionState.value == RtConnectionState.CONNECTED) 30_000L else 4_000L
        // A null result means the full delay passed. The wait also ends early if
        // the wake kick arrives.
        withTimeoutOrNull(delayMs) { repository.awaitWakeKick() }
    }
}
