package com.tortara.app.ui.viewmodel

import app.tor.TorStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that maps TorStatus to Boolean: Tor is enabled and the status is not TorConnected.
 */
class TorEnabledFlow(
    private val source: Flow<TorStatus>,
    private val viewModel: ChatViewModel
) : Flow<Boolean> {
    /**
     * Each collection subscribes to source anew, so the Boolean is recomputed per status.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(TorEnabledCollector(collector, viewModel))
    }
}
