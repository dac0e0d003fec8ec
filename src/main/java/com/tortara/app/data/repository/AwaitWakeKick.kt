/*
 * Suspends the caller until the repository's wakeKick delivers an element.
 */
package com.tortara.app.data.repository

internal suspend fun MessageRepositoryImpl.awaitWakeKick() {
    wakeKick.receive()
}
