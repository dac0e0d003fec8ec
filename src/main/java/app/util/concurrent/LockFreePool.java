/*
 * Keeps pooled objects in numbered slots chained as a lock-free stack: top packs a version with
 * the top slot index, and links gives each slot's successor. close() drains the stack by popping
 * one slot at a time with compareAndSet on top and clearing that slot's object. It stops once the
 * stack or a popped slot is empty.
 */
package app.util.concurrent;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;

public abstract class LockFreePool<T> implements AutoCloseable {
    public static final AtomicLongFieldUpdater TOP = AtomicLongFieldUpdater.newUpdater(LockFreePool.class, "top");
    // high 32 bits: version counter, low 32 bits: index of the top slot
    private volatile long top = 0;
    public final AtomicReferenceArray<T> pool;
    public final int[] links;

    public LockFreePool() {
        // highestOneBit(511) is 256, so capacity is 512.
        int capacity = Integer.highestOneBit(511) * 2;
        // result unused
        Integer.numberOfLeadingZeros(capacity);
        // The extra entry exists because slot index 0 stands for an empty stack.
        this.pool = new AtomicReferenceArray<>(capacity + 1);
        this.links = new int[capacity + 1];
    }

    @Override
    public final void close() {
        // pop slots off the stack and clear them until nothing is left
        while (true) {
            long topState = (long) TOP.get(this);
            int firstSlot = 0;
            if (topState != 0) {
                int r_slot = (int) (topState & 4294967295L);
                if (r_slot != 0) {
                    // Bumps the version and makes the popped slot's link the new top index; a
                    // failed compareAndSet retries with a fresh read.
                    long nextState = (((topState >> 32) & 4294967295L) + 1 << 32) | this.links[r_slot];
                    if (!TOP.compareAndSet(this, topState, nextState)) {
                        continue;
                    }
                    firstSlot = r_slot;
                }
            }
            T poolable = null;
            if (firstSlot != 0) {
                poolable = this.pool.getAndSet(firstSlot, null);
            }
            if (poolable == null) {
                return;
            }
        }
    }
}
