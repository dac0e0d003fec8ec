package app.tor2

import java.io.BufferedReader
import java.io.IOException
import java.io.PrintWriter
import java.net.Socket

class TorControlConnection {
    var socket: Socket? = null
    var reader: BufferedReader? = null
    var writer: PrintWriter? = null

    @Volatile
    var running = false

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
