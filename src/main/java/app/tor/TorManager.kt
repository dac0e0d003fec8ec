/*
 * Runs a local tor process and publishes its lifecycle as state flows. startConnecting launches
 * connect, which writes the torrc, starts tor and starts a monitor coroutine. That coroutine
 * authenticates on the control port, then polls bootstrap progress and circuits. Every failure
 * goes through stopWithError, which records the error with tor's recent output, tears down the
 * process and connection, and schedules one backoff retry while the tor setting stays on. stop
 * cancels all jobs before it clears the shared fields and shuts tor down.
 */
package app.tor

import android.content.Context
import app.tor2.TorBinaryInstaller
import app.tor2.TorConfigBuilder
import app.tor2.TorControlConnection
import com.tortara.app.crypto.SecureKeyStorage
import java.io.File
import java.util.concurrent.TimeUnit
import java.net.InetSocketAddress
import java.net.Proxy
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class TorManager(
    private val context: Context,
    val secureKeyStorage: SecureKeyStorage
) {
    /** The Tor switch (the tor_enabled setting), under the name the guard and view models read. */
    @JvmField
    val settings: SecureKeyStorage = secureKeyStorage

    private var torProcess: Process? = null
    private var connection: TorControlConnection? = null

    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var monitorJob: Job? = null
    private var connectJob: Job? = null
    private var retryJob: Job? = null

    private val _status = MutableStateFlow<TorStatus>(TorStatus.Stopped)
    val status: StateFlow<TorStatus> = _status.asStateFlow()
    /** The same state under the names other callers use. */
    val state: StateFlow<TorStatus> get() = status
    val torStateFlow: StateFlow<TorStatus> get() = status

    /** True while a start is under way and not yet connected. */
    val isConnecting: StateFlow<Boolean> = status
        .map { it.isActive && it !is TorStatus.Connected }
        .stateIn(scope, SharingStarted.Eagerly, false)

    private val _circuitInfo = MutableStateFlow<CircuitInfo?>(null)
    val circuitInfo: StateFlow<CircuitInfo?> = _circuitInfo.asStateFlow()

    private val _statusMessage = MutableStateFlow<String?>(null)
    val statusMessage: StateFlow<String?> = _statusMessage.asStateFlow()
    /** The version tor reported on the control port (held in [statusMessage]). */
    val torVersion: StateFlow<String?> get() = statusMessage

    private val extractor = TorBinaryInstaller(context)

    /**
     * Ring buffer of tor's last OUTPUT_LINES console lines. It is locked on itself because the
     * reader coroutine writes it while stopWithError reads it.
     */
    private val outputLines = ArrayDeque<String>()
    /**
     * Counts consecutive failed starts and sets the retry delay shift; it is reset to 0 once tor
     * reaches Connected.
     */
    private var retryCount = 0
    private var lastConnectError: String? = null

    companion object {
        private const val COMMAND_TIMEOUT_MS = 30_000L
        /**
         * How long connect waits for the Connected status before it treats the start as failed.
         */
        private const val CONNECT_TIMEOUT_MS = 180_000L
        private const val MAX_RETRY_DELAY_MS = 60_000L
        private const val INITIAL_RETRY_DELAY_MS = 5_000L
        private const val SOCKS_PORT = 9050
        private const val BOOTSTRAP_POLL_MS = 1_000L
        private const val CIRCUIT_POLL_MS = 10_000L
        private const val SHUTDOWN_WAIT_S = 10L
        private const val OUTPUT_LINES = 50
    }

    /** Writes the torrc TorConfigBuilder builds and starts the tor process on it, keeping its output. */
    private fun startTorProcess() {
        val binary = extractor.findTorBinary()
        val torrc = File(TorConfigBuilder.getTorDirectory(context), "torrc")
        torrc.writeText(TorConfigBuilder.buildConfig(context))
        _status.value = TorStatus.Starting
        // A cookie left by an earlier run would be read before tor writes its new one.
        File(File(TorConfigBuilder.getTorDirectory(context), "data"), "control_auth_cookie").delete()
        val process = ProcessBuilder(binary.absolutePath, "-f", torrc.absolutePath)
            .redirectErrorStream(true)
            .start()
        torProcess = process
        // Reading the output continuously keeps tor from blocking on a full pipe, and only the
        // newest OUTPUT_LINES lines are kept.
        scope.launch {
            process.inputStream.bufferedReader().useLines { lines ->
                lines.forEach { line ->
                    synchronized(outputLines) {
                        outputLines.addLast(line)
                        if (outputLines.size > OUTPUT_LINES) outputLines.removeFirst()
                    }
                }
            }
        }
    }

    /** Reports bootstrap progress until tor is connected, then keeps the circuit info fresh. */
    private suspend fun monitorBootstrap() {
        while (true) {
            val conn = connection ?: return
            val process = torProcess
            if (process != null && !process.isAlive) {
                stopWithError("tor exited with code ${process.exitValue()}")
                return
            }
            val phase = conn.getBootstrapStatus()
            if (phase == null) {
                stopWithError("Tor control connection lost")
                return
            }
            // For example, progress 45 stores ConnectingState(45, summary) and polls again after 1
            // s; at 100 the status becomes Connected, retryCount is reset once, and circuits are
            // refreshed every 10 s.
            if (phase.first >= 100) {
                if (_status.value !is TorStatus.Connected) {
                    _status.value = TorStatus.Connected
                    retryCount = 0
                }
                refreshCircuitInfo()
                delay(CIRCUIT_POLL_MS)
            } else {
                _status.value = ConnectingState(phase.first, phase.second)
                delay(BOOTSTRAP_POLL_MS)
            }
        }
    }

    /**
     * Tries the control connection every 500 ms for up to COMMAND_TIMEOUT_MS while tor starts, and
     * returns true once a connection is authenticated and subscribed to events. The last
     * exception's message is kept for the error report.
     */
    private suspend fun startTorAndConnect(): Boolean {
        val startTime = System.currentTimeMillis()
        lastConnectError = null
        while (System.currentTimeMillis() - startTime < COMMAND_TIMEOUT_MS) {
            var attempt: TorControlConnection? = null
            try {
                val connController = TorControlConnection()
                attempt = connController

                val connected = connController.connect()

                if (connected) {
                    val dataDir = File(TorConfigBuilder.getTorDirectory(context), "data")
                    if (!dataDir.exists()) dataDir.mkdirs()

                    val cookieFile = File(dataDir, "control_auth_cookie")

                    // Gives tor time to write the fresh control_auth_cookie that startTorProcess
                    // deleted, before the cookie is read here.
                    delay(500)

                    val authenticated = connController.authenticate(cookieFile)

                    if (authenticated) {
                        // Stored before getVersion and setEvents run; if either throws, the catch
                        // clears it again, because the field still holds this attempt.
                        connection = connController
                        _statusMessage.value = connController.getVersion()

                        connController.setEvents("CIRC", "STREAM", "STATUS_CLIENT", "STATUS_GENERAL")
                        return true
                    }

                    connController.close()
                }
            } catch (e: Exception) {
                lastConnectError = e.message ?: e.toString()
                runCatching { attempt?.close() }
                if (attempt != null && connection === attempt) connection = null
            }

            delay(500)
        }
        return false
    }

    private fun startCircuitMonitor() {
        monitorJob = scope.launch {
            if (startTorAndConnect()) {
                monitorBootstrap()
            } else {
                stopWithError(lastConnectError?.let { "Tor control port did not answer: $it" } ?: "Tor control port did not answer")
            }
        }
    }

    /**
     * For example, the error text becomes "tor exited with code 1: line1 | line2", or only the
     * message when tor printed nothing.
     */
    private fun stopWithError(message: String) {
        val output = synchronized(outputLines) {
            outputLines.joinToString(" | ")
        }
        _status.value = ErrorState(if (output.isEmpty()) message else "$message: $output")

        // Cancelling connectJob ends a connect that is still waiting for Connected, so a monitor
        // failure is not reported a second time when connect times out.
        connectJob?.cancel()
        monitorJob?.cancel()

        runCatching { connection?.close() }
        connection = null

        runCatching { torProcess?.destroyForcibly() }
        torProcess = null

        val isTorEnabled = secureKeyStorage.isTorEnabled()
        // Only one retry is pending at a time, so a repeated failure while it waits does not queue
        // another.
        if (isTorEnabled && (retryJob == null || !retryJob!!.isActive)) {
            // Exponential backoff, capped
            val retryDelay = (INITIAL_RETRY_DELAY_MS shl retryCount.coerceAtMost(6)).coerceAtMost(MAX_RETRY_DELAY_MS)
            retryCount++
            retryJob = scope.launch {
                delay(retryDelay)
                // Both conditions are checked again after the delay, because the setting may have
                // been turned off or another start begun in the meantime.
                if (!secureKeyStorage.isTorEnabled()) return@launch
                if (_status.value.isActive) return@launch
                startConnecting()
            }
        }
    }

    /**
     * Sets the status to Installing, then Starting inside startTorProcess, then Connecting. It
     * then waits up to CONNECT_TIMEOUT_MS and throws if tor is not Connected, which
     * startConnecting turns into a stopWithError call.
     */
    private suspend fun connect() {
        _status.value = TorStatus.Installing
        startTorProcess()
        _status.value = TorStatus.Connecting
        startCircuitMonitor()

        withTimeoutOrNull(CONNECT_TIMEOUT_MS) {
            status.first { it is TorStatus.Connected }
        }

        if (_status.value !is TorStatus.Connected) throw Exception("Failed to establish Tor connection")
    }

    private suspend fun refreshCircuitInfo() {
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
     * Returns true at once when the tor setting is off. Otherwise it starts a connection unless
     * the status is already active, and returns whether Connected arrives within timeoutMillis. A
     * timeout returns false and leaves the start running.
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

    fun getProxy(): Proxy? {
        return if (_status.value is TorStatus.Connected) {
            Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", SOCKS_PORT))
        } else {
            null
        }
    }

    fun isConnected(): Boolean = _status.value is TorStatus.Connected

    /**
     * Returns at once when the current status reports isActive, so repeated calls don't launch
     * parallel starts.
     */
    fun startConnecting() {
        if (_status.value.isActive) return
        _status.value = TorStatus.Starting
        connectJob = scope.launch {
            try {
                connect()
            } catch (e: CancellationException) {
                // Cancellation from stop or stopWithError is rethrown, so it is neither reported
                // as an error nor retried.
                throw e
            } catch (e: Exception) {
                stopWithError(e.message ?: e.toString())
            }
        }
    }

    /** True once tor is connected and its control connection is open. */
    fun isReady(): Boolean = isConnected() && connection != null

    /** Asks tor for new circuits (SIGNAL NEWNYM); true when tor accepted it. */
    suspend fun signalNewIdentity(): Boolean {
        val accepted = connection?.signalNewnym() ?: false
        if (accepted) refreshCircuitInfo()
        return accepted
    }

    fun newIdentity() {
        scope.launch { signalNewIdentity() }
    }

    /**
     * Stops tor: SIGNAL SHUTDOWN on the control port, then waits for the process to end (killing it
     * if it does not). The returned job completes once the process is gone.
     */
    fun stop(): Job {
        // The jobs are cancelled first, so a pending retry or a running monitor cannot restart tor
        // or overwrite the Stopping status.
        retryJob?.cancel()
        connectJob?.cancel()
        monitorJob?.cancel()
        val conn = connection
        val process = torProcess
        // The fields are cleared at once, so later calls see no connection, while the shutdown
        // itself works on the captured references.
        connection = null
        torProcess = null
        _circuitInfo.value = null
        _status.value = TorStatus.Stopping
        return scope.launch {
            runCatching { conn?.shutdown() }
            runCatching { conn?.close() }
            if (process != null) {
                withContext(Dispatchers.IO) {
                    // Waits up to SHUTDOWN_WAIT_S seconds for a clean exit, then kills the process
                    // and waits for it to end.
                    if (!process.waitFor(SHUTDOWN_WAIT_S, TimeUnit.SECONDS)) {
                        process.destroyForcibly().waitFor()
                    }
                }
            }
            _status.value = TorStatus.Stopped
        }
    }
}
