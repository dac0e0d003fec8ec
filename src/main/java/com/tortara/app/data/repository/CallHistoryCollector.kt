/*
 * Passes each emitted call list straight to the repository to be persisted, with no filtering or
 * change.
 */
package com.tortara.app.data.repository

import com.tortara.app.domain.model.Call
import kotlinx.coroutines.flow.FlowCollector

class CallHistoryCollector(private val repository: CallRepositoryImpl) : FlowCollector<List<Call>> {
    override suspend fun emit(value: List<Call>) {
        repository.persistCallHistory(value)
    }
}
