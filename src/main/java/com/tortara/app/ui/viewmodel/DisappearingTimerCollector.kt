/*
 * Saves each emitted chat-ID/seconds pair to the timer preferences. Only the open chat also
 * updates its live timer, clears expired messages and restarts the ticker.
 */
package com.tortara.app.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

/** Disappearing timer controls. */
internal class DisappearingTimerCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<Pair<*, *>> {
    override suspend fun emit(item: Pair<*, *>) {
        val cid = item.first as String
        // Accepts any Number, so an Int 30 is stored as 30L.
        val secs = (item.second as Number).toLong()
        viewModel.timerPrefs.edit().putLong(cid, secs).apply()
        if (cid == viewModel.chatId) {
            viewModel._disappearingSeconds.value = secs
            viewModel.cleanupExpired()
            viewModel.restartDisappearingTicker()
        }
    }
}
