package app.tor

import android.content.Context
import app.tor2.TorBinaryInstaller
import app.tor2.TorConfigBuilder
import app.tor2.TorControlConnection
import com.tortara.app.crypto.SecureKeyStorage
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Owns the Tor control connection and process and publishes status, circuit and version through
 * state flows; all work runs on one IO scope.
 */
class TorManager(
    private val context: Context,
    private val secureKeyStorage: SecureKeyStorage
) {
    private var torProcess: Process? = null
    private var connection: TorControlConnection? = null

    /**
     * SupervisorJob keeps a failed child (connect, monitor or retry) from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var monitorJob: Job? = null
    private var connectJob: Job? = null
    private var retryJob: Job? = null

    private val _status = MutableStateFlow<TorStatus>(TorStatus.Stopped)
    val status: StateFlow<TorStatus> = _status.asStateFlow()

    private val _circuitInfo = MutableStateFlow<CircuitInfo?>(null)
    val circuitInfo: StateFlow<CircuitInfo?> = _circuitInfo.asStateFlow()

    private val _statusMessage = MutableStateFlow<String?>(null)
    val statusMessage: StateFlow<String?> = _statusMessage.asStateFlow()

    private val extractor = TorBinaryInstaller(context)

    private val outputLines = ArrayDeque<String>()
    private var retryCount = 0

    companion object {
        private const val COMMAND_TIMEOUT_MS = 30_000L
        private const val CONNECT_TIMEOUT_MS = 180_000L
        private const val MAX_RETRY_DELAY_MS = 60_000L
        private const val INITIAL_RETRY_DELAY_MS = 5_000L
        private const val SOCKS_PORT = 9050
    }

    private suspend fun startTorAndConnect(): Boolean {
        val startTime = System.currentTimeMillis()
        // Keeps trying for the 30 s command window, pausing 500 ms after each failed attempt.
        while (System.currentTimeMillis() - startTime < COMMAND_TIMEOUT_MS) {
            try {
                val connController = TorControlConnection()

                val connected = connController.connect()

                if (connected) {
                    // The cookie is read from the data directory, so the directory is created
                    // first if missing.
                    val dataDir = File(TorConfigBuilder.getTorDirectory(context), "data")
                    if (!dataDir.exists()) dataDir.mkdirs()

                    val cookieFile = File(dataDir, "control_auth_cookie")

                    delay(500)

                    val authenticated = connController.authenticate(cookieFile)

                    if (authenticated) {
                        connection = connController
                        _statusMessage.value = connController.getVersion()

                        // Subscribes to circuit, stream and status events once authenticated.
                        connController.setEvents("CIRC", "STREAM", "STATUS_CLIENT", "STATUS_GENERAL")
                        return true
                    }

                    // A failed authentication closes this connection, so each pass starts with a
                    // fresh one.
                    connController.close()
                }
            } catch (e: Exception) {
                val attemptAfter = e.message
            }

            delay(500)
        }
        return false
    }

    private fun startCircuitMonitor() {
        monitorJob = scope.launch {
            startTorAndConnect()
        }
    }

    private fun stopWithError(message: String) {
        synchronized(outputLines) {
            outputLines.joinToString(" | ")
        }
        _status.value = ErrorState(message)

        connectJob?.cancel()
        monitorJob?.cancel()

        runCatching { connection?.close() }
        connection = null

        runCatching { torProcess?.destroyForcibly() }
        torProcess = null

        val isTorEnabled = secureKeyStorage.isTorEnabled()
        // A retry is scheduled only when Tor is enabled and no earlier retry is still pending, so
        // repeated errors never stack retries.
        if (isTorEnabled && (retryJob == null || !retryJob!!.isActive)) {
            // Exponential backoff, capped
            val retryDelay = (INITIAL_RETRY_DELAY_MS shl retryCount.coerceAtMost(6)).coerceAtMost(MAX_RETRY_DELAY_MS)
            // Delays run 5 s, 10 s, 20 s, 40 s, then 60 s. The shift stops at 6 (320 s before the
            // cap), so it cannot overflow.
            retryCount++
            retryJob = scope.launch {
                delay(retryDelay)
                if (!secureKeyStorage.isTorEnabled()) return@launch
                // Skips the restart if something else started connecting during the delay.
                if (_status.value.isActive) return@launch
                startConnecting()
            }
        }
    }

    private suspend fun connect() {
        startCircuitMonitor()

        // Waits up to 3 minutes. A timeout yields null, so the status check below decides the
        // outcome.
        withTimeoutOrNull(CONNECT_TIMEOUT_MS) {
            status.first { it is TorStatus.Connected }
        }

        if (_status.value !is TorStatus.Connected) throw Exception("Failed to establish Tor connection")
    }

    private suspend fun refreshCircuitInfo() {
        // Does nothing without a connection. Only the first circuit is reported, and an empty list
        // or a failure keeps the previous value.
        val conn = connection ?: return
        try {
            val circuits = conn.getCircuits()

            val circuit = circuits.firstOrNull()
            if (circuit != null) {
                _circuitInfo.value = CircuitInfo(
                    circuitId = circuit.circuitId,
                    guardNode = circuit.guard,
                    middleNode = circuit.middle,
                    exitNode = circuit.exit
                )
            }
        } catch (e: Exception) {
            // Circuit info is best effort
        }
    }

    /**
     * Returns true at once when Tor is disabled. Otherwise starts connecting if idle and reports
     * whether Connected arrived in time.
     */
    suspend fun waitForTor(timeoutMillis: Long): Boolean {
        if (!secureKeyStorage.isTorEnabled()) return true
        if (isConnected()) return true

        if (!_status.value.isActive) {
            startConnecting()
        }

        val connected = withTimeoutOrNull(timeoutMillis) {
            status.first { it is TorStatus.Connected }
            true
        }

        return connected ?: false
    }

    /**
     * Null unless connected, so callers never route traffic to the SOCKS port before Tor is up.
     */
    fun getProxy(): Proxy? {
        return if (_status.value is TorStatus.Connected) {
            Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", SOCKS_PORT))
        } else {
            null
        }
    }

    fun isConnected(): Boolean = _status.value is TorStatus.Connected

    fun startConnecting() {
        // Prevents a second connect while one is already active.
        if (_status.value.isActive) return
        scope.launch { connect() }
    }
}
