// SafeCollector is internal to kotlinx.coroutines
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.webrtc

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.internal.SafeCollector

/**
 * A Flow whose collect behaviour is chosen by kind: 0 maps a SharedFlow through MappingCollector
 * mode 0, 1 replays a List in order, and any other value runs a stored collector block.
 */
class DelegatingFlow : Flow<Any?> {
    constructor(source: Any?, kind: Int) {
        this.kind = kind
        this.source = source
    }

    /**
     * Fixing kind at 2 makes collect take the block branch.
     */
    constructor(slot: suspend FlowCollector<Any?>.() -> Unit) {
        this.kind = 2
        this.source = slot
    }

    val kind: Int

    val source: Any?

    override suspend fun collect(collector: FlowCollector<Any?>) {
        // source is cast to the type its kind implies, so a mismatched pair fails with
        // ClassCastException only when collection starts.
        when (kind) {
            0 -> (source as SharedFlow<*>).collect(MappingCollector(collector, 0))
            1 -> {
                val list = source as List<*>
                for (item in list) {
                    collector.emit(item)
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val slot = source as suspend FlowCollector<Any?>.() -> Unit
                val ctx = currentCoroutineContext()
                // Wrapping the collector in SafeCollector with the collecting coroutine's context
                // gives the block the same context checks as the flow builder.
                val safeCollector = SafeCollector(collector, ctx)
                try {
                    slot.invoke(safeCollector)
                } finally {
                    // Running this in finally releases the wrapper's intercepted continuation even
                    // when the block throws or is cancelled.
                    safeCollector.releaseIntercepted()
                }
            }
        }
    }
}
