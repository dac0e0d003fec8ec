package app.tor2

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TorControlConnection {
    @JvmField var socket: Socket? = null
    @JvmField var reader: BufferedReader? = null
    @JvmField var writer: PrintWriter? = null

    @Volatile
    @JvmField
    var running = false

    /** Opens the control port (127.0.0.1:9051); false when it does not answer. */
    suspend fun connect(): Boolean = withContext(Dispatchers.IO) { ControlConnector(this@TorControlConnection).connect() }

    /** AUTHENTICATE with the hex of [cookieFile]; true on 250, after which the other commands run. */
    suspend fun authenticate(cookieFile: File): Boolean = run(AuthenticateCommand(cookieFile, this, null))

    /** SETEVENTS with [events]; true on 250. */
    suspend fun setEvents(vararg events: String): Boolean = run(SetEventsCommand(this, arrayOf(*events), null))

    /** GETINFO version, or null. */
    suspend fun getVersion(): String? = run(VersionQuery(this, null))

    /** GETINFO status/bootstrap-phase as (progress, summary), or null. */
    suspend fun getBootstrapStatus(): Pair<Int, String>? = run(BootstrapStatusQuery(this, null))

    /** The BUILT circuits of GETINFO circuit-status; empty when none can be read. */
    suspend fun getCircuits(): List<CircuitInfo> = run<List<CircuitInfo>?>(CircuitStatusQuery(this, null)).orEmpty()

    /** SIGNAL NEWNYM; true on 250. */
    suspend fun signalNewnym(): Boolean = run(NewnymSignal(this, null))

    /** SIGNAL SHUTDOWN; true on 250. */
    suspend fun shutdown(): Boolean = run(ShutdownSignal(this, null))

    /** Runs one command body (a suspend lambda over a CoroutineScope) on the IO dispatcher. */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> run(command: Any): T =
        withContext(Dispatchers.IO, command as suspend CoroutineScope.() -> T)

    /**
     * If one close throws, the remaining closes are skipped. The fields are cleared either way.
     */
    fun close() {
        try {
            writer?.close()
            reader?.close()
            socket?.close()
        } catch (_: Exception) {}
        socket = null
        reader = null
        writer = null
        running = false
    }

    companion object {
        // Helper: Read response (skipping 650 events)
        @JvmStatic
        @Throws(IOException::class)
        fun readReply(connection: TorControlConnection): String {
            val sb = StringBuilder()
            while (true) {
                // End of stream returns whatever has been collected so far.
                val line = connection.reader?.readLine() ?: break
                if (line.startsWith("650")) {
                    // Skip multi-line async events
                    if (line.length > 3 && line[3] == '+') {
                        while (true) {
                            val next = connection.reader?.readLine() ?: break
                            // A lone dot ends a multi-line event body.
                            if (next == ".") break
                        }
                    }
                    continue
                }
                sb.append(line).append('\n')
                // A "250+" line opens a data block ending with a lone dot; its lines (such as
                // "123 BUILT ...") belong to the reply and do not end it.
                if (line.length >= 4 && line[3] == '+') {
                    while (true) {
                        val next = connection.reader?.readLine() ?: break
                        sb.append(next).append('\n')
                        if (next == ".") break
                    }
                    continue
                }
                // A space as the fourth character ends the reply, as in "250 OK". "250-" lines
                // continue it.
                if (line.length >= 4 && line[3] == ' ') break
            }
            // trim drops the trailing newline of the last line.
            return sb.toString().trim()
        }
        // Helper: Send command
        @JvmStatic
        fun sendLine(connection: TorControlConnection, line: String) {
            connection.writer?.println(line)
        }
        @JvmStatic
        fun parseCircuit(connection: TorControlConnection, circuitLine: String): CircuitInfo? {
            return try {
                // Format: CID STATUS PATH
                val parts = circuitLine.split(" ")
                if (parts.size >= 3) {
                    val circuitId = parts[0]
                    // Extra space-separated tokens are rejoined with commas and treated as more
                    // path entries.
                    val path = parts.drop(2).joinToString(",")

                    // Extract relay names from path (format: $FP~Name)
                    val relays = path.split(",")
                        .mapNotNull { relay ->
                            Regex("~([^,]+)").find(relay)?.groupValues?.get(1)
                        }

                    // Fewer than three named relays returns null, as does any exception while
                    // parsing.
                    if (relays.size >= 3) {
                        CircuitInfo(
                            circuitId = circuitId,
                            guard = relays[0],
                            middle = relays.getOrNull(1) ?: "?",
                            exit = relays.lastOrNull() ?: "?"
                        )
                    } else null
                } else null
            } catch (_: Exception) {
                null
            }
        }
    }
}
