/*
 * Calls cleanupExpired on the view model every intervalMs until the scope is cancelled; the first
 * cleanup runs only after one full interval.
 */
package com.tortara.app.ui.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.restartDisappearingTicker(intervalMs: Long, viewModel: ChatViewModel) {
    while (isActive) {
        delay(intervalMs)
        viewModel.cleanupExpired()
    }
}
