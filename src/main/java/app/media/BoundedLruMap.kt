package app.media

/** A map from String keys that keeps the [capacity] most recently used entries, guarded by [lock]. */
class BoundedLruMap<V>(private val capacity: Int) {
    val lock = SessionLock()

    val entries: LinkedHashMap<String, V> = object : LinkedHashMap<String, V>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, V>?): Boolean = size > capacity
    }

    fun get(key: String): V? {
        lock.lock()
        try {
            return entries[key]
        } finally {
            lock.unlock()
        }
    }

    fun put(value: V, key: String) {
        lock.lock()
        try {
            entries[key] = value
        } finally {
            lock.unlock()
        }
    }
}
