package com.tortara.app.data.repository

import com.tortara.app.data.local.entity.GroupMemberEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

// Seals to every target concurrently, bounded by fanOutSemaphore. Targets without stored keys
// are looked up via peerKeys and skipped when none are found; seal failures are ignored.
suspend fun fanOutMlsToMembers(
    scope: CoroutineScope, targets: List<GroupMemberEntity>,
    impl: GroupRepositoryImpl, env: GroupRepositoryImpl.Env,
) = targets.map { m ->
    scope.async {
        // Acquired before try, so release runs only after a permit was actually taken.
        impl.fanOutSemaphore.acquire()
        try {
            // A null realUserId throws here, outside runCatching, and fails awaitAll.
            val mid = m.realUserId!!
            // Stored keys are used only when both exist; the pair is secp first, x25519 second.
            val pub = if (m.x25519Pub != null && m.secpPub != null) Pair(impl.unhex(m.secpPub), impl.unhex(m.x25519Pub))
                      else impl.peerKeys(mid)
            // One member's seal failure doesn't stop the others.
            if (pub != null) runCatching { impl.sealToPeer(mid, pub, env) }
        } finally { impl.fanOutSemaphore.release() }
    }
}.awaitAll()
