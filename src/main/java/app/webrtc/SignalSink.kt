package app.webrtc

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow

/** Hands each value of a conference's outbound signal flow to a collector of that value's type. */
class SignalSink(private val source: SharedFlow<*>) {
    suspend fun <T> collect(collector: FlowCollector<T>) {
        @Suppress("UNCHECKED_CAST")
        source.collect { collector.emit(it as T) }
    }
}
