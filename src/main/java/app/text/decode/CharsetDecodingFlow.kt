/*
 * Sits between a flow and a downstream collector. Kind selects which decoder type each value is
 * cast to, and every decode call gets the same charset, type info and channel.
 */
package app.text.decode

import app.body.BodyDecoder
import app.reflect.TypeInfo
import app.stream.StreamBodyDecoder
import io.ktor.utils.io.n_2
import java.nio.charset.Charset
import kotlinx.coroutines.flow.FlowCollector

// Decodes each incoming value and passes the result on to the wrapped collector.
class CharsetDecodingFlow(
    val source: FlowCollector<Any>,
    val charset: Charset,
    val parser: TypeInfo,
    val channel: n_2,
    val kind: Int,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // A value that is not of the selected decoder type throws ClassCastException and never
        // reaches the downstream collector.
        when (kind) {
            0 -> source.emit((value as BodyDecoder).decode(charset, parser, channel))
            else -> source.emit((value as StreamBodyDecoder).decode(charset, parser, channel))
        }
    }
}
