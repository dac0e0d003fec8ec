/*
 * Maps each emitted call list to the number of calls that are missed, unread and not video, and
 * sends that number on, giving 0 for an empty list.
 */
package com.tortara.app.data.repository

import com.tortara.app.domain.model.Call
import com.tortara.app.domain.model.CallStatus
import kotlinx.coroutines.flow.FlowCollector

class MissedAudioCountCollector(private val downstream: FlowCollector<Int>) : FlowCollector<List<Call>> {
    override suspend fun emit(value: List<Call>) {
        downstream.emit(
            value.count { call ->
                call.status == CallStatus.MISSED && !call.isRead && !call.isVideo
            }
        )
    }
}
