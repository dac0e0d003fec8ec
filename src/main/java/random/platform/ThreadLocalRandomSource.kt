/*
 * Draws random values from the calling thread's ThreadLocalRandom.
 */
package random.platform

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : b5.a_2() {

    override fun e(): Random = ThreadLocalRandom.current()

    /**
     * Returns a value from 0 inclusive up to bound exclusive, and bound must be positive.
     */
    override fun d(bound: Long): Long = ThreadLocalRandom.current().nextLong(0, bound)
}
