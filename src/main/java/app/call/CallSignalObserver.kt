package app.call

/** Çağrı sinyallerini dinler ve CallSignalCollector'a iletir. */
class CallSignalObserver(private val manager: CallManager) {
    /**
     * Suspends for as long as the signal flow keeps emitting.
     */
    suspend fun observe() {
        manager.callRepository.callSignals.collect(CallSignalCollector(manager))
    }
}
