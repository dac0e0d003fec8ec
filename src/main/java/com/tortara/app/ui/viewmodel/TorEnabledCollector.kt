/*
 * Emits true only while Tor is enabled in the ChatViewModel's settings and the status is not
 * TorConnected; any other status with Tor enabled yields true, and disabled always yields false.
 */
package com.tortara.app.ui.viewmodel

import app.tor.TorConnected
import app.tor.TorStatus
import kotlinx.coroutines.flow.FlowCollector

class TorEnabledCollector(
    private val collector: FlowCollector<Boolean>,
    private val viewModel: ChatViewModel
) : FlowCollector<TorStatus> {
    override suspend fun emit(value: TorStatus) {
        val baseTorEnabled = viewModel.torManager.settings.isTorEnabled() && value !is TorConnected
        collector.emit(baseTorEnabled)
    }
}
