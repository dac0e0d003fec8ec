/*
 * Wraps the upstream call-list flow so that each collection emits, for every list, its count of
 * missed unread audio calls.
 */
package com.tortara.app.data.repository

import com.tortara.app.domain.model.Call
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MissedAudioCountFlow(private val upstream: Flow<List<Call>>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(MissedAudioCountCollector(collector))
    }
}
