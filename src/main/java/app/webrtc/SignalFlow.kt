package app.webrtc

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow

/** Relays a SharedFlow, each value converted by MappingCollector `mode`. */
class SignalFlow(private val source: SharedFlow<*>, private val mode: Int) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        source.collect(MappingCollector(collector, mode))
    }
}
