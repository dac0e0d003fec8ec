/*
 * Gives one Iterable view over several kinds of array-like sources, choosing how to iterate by the
 * integer kind.
 */
package app.serial

import G5.z_2
import K4.D_2
import T.d0_2

class ArrayIterable(val source: Any, val kind: Int): Iterable<Any?> {
    override fun iterator(): Iterator<Any?> {
        // kind must match the runtime type of source; a mismatch makes the cast in that branch
        // fail when iterator() is called, and codes outside 0 to 6 take the last branch.
        return when (kind) {
            0 -> SourceIterator(source as z_2)
            1 -> (source as Array<Any?>).iterator()
            2 -> (source as IntArray).let(::d0_2)
            3 -> kotlin.jvm.internal.b_2(source as LongArray)
            4 -> SourceIterator(source as FloatArray)
            5 -> SourceIterator(source as DoubleArray)
            // source is an iterator factory; wrap its iterator with indices
            6 -> (source as () -> Iterator<Any?>).invoke().let(::D_2)
            else -> g5.b_2(source as g5.c_2)
        }
    }
}
