/*
 * Opens a TCP connection to the local control port and stores the socket, a line reader and an
 * auto-flushing writer in the given TorControlConnection.
 */
package app.tor2

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.Socket

class ControlConnector(
    val connection: TorControlConnection
) {
    fun connect(): Boolean {
        return try {
            val socket = Socket("127.0.0.1", 9051).apply {
                // Reads block for at most 30 seconds, then throw SocketTimeoutException.
                soTimeout = 30000
            }
            connection.socket = socket
            connection.reader = socket.getInputStream()
                .let { InputStreamReader(it) }
                .let { BufferedReader(it) }
            connection.writer = socket.getOutputStream()
                .let { PrintWriter(it, true) }
            true
        } catch (e: Exception) {
            // Any failure, such as nothing listening on 9051, is reported as false instead of
            // being thrown.
            false
        }
    }
}
