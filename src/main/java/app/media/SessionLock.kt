package app.media

import java.util.concurrent.locks.ReentrantLock

/** Plain mutual exclusion: [lock] and [unlock] around a critical section. */
class SessionLock {
    private val lock = ReentrantLock()

    fun lock() = lock.lock()

    fun unlock() = lock.unlock()
}
