/*
 * Runs PeerConnectionFactory.initialize at most once per process, with the internal tracer off,
 * using the application context.
 */
package app.webrtc

import android.content.Context
import org.webrtc.PeerConnectionFactory
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Однократная глобальная инициализация PeerConnectionFactory.
 */
internal object WebRtcInitializer {
    private val initialized = AtomicBoolean(false)

    fun initialize(context: Context) {
        // compareAndSet lets exactly one caller through. Every later caller returns at once, even
        // while that first initialization is still running.
        if (!initialized.compareAndSet(false, true)) return
        val options =
            PeerConnectionFactory.InitializationOptions
                .builder(context.applicationContext)
                .setEnableInternalTracer(false)
                .createInitializationOptions()
        PeerConnectionFactory.initialize(options)
    }
}
