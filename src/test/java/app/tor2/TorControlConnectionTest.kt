/*
 * Tests the Tor control-port reply reader, the circuit-status line parser and the generated torrc.
 * Each reply test puts a fixed transcript into a connection's reader and calls readReply several
 * times. Each call must consume exactly one reply and leave the next one in place. The torrc test
 * runs under Robolectric because building the config needs an application context, and the build
 * creates directories under its files dir.
 */
package app.tor2

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import java.io.BufferedReader
import java.io.File
import java.io.StringReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // TypexApplication is not in the build yet
class TorControlConnectionTest {

    /**
     * Replaces the connection's reader with an in-memory transcript, so readReply parses text
     * without a socket. Input lines end in CRLF as the control protocol does, while the expected
     * results are joined with LF, which shows the line endings are stripped.
     */
    private fun connectionReading(text: String) =
        TorControlConnection().apply { reader = BufferedReader(StringReader(text)) }

    @Test
    fun readReplySkipsAsyncEventsAndEndsAtTheFinalLine() {
        val conn = connectionReading(
            "650 BW 10 20\r\n" +
                "650+NS\r\nr relay one\r\n.\r\n" +
                "250-version=0.4.8.10\r\n" +
                "250 OK\r\n" +
                "250 next reply\r\n"
        )
        // The 650 event lines are dropped, including the 650+ data block that ends in a lone dot.
        // The reply runs from the 250- line through the 250 line with a space, which ends it.
        assertEquals("250-version=0.4.8.10\n250 OK", TorControlConnection.readReply(conn))
        assertEquals("250 next reply", TorControlConnection.readReply(conn))
        // Once the transcript is exhausted, readReply returns an empty string instead of throwing.
        assertEquals("", TorControlConnection.readReply(conn))
    }

    @Test
    fun readReplyKeepsADataBlockWhoseLinesLookLikeReplyEnds() {
        val conn = connectionReading(
            "250+circuit-status=\r\n" +
                "123 BUILT \$AAAA~Guard,\$BBBB~Middle,\$CCCC~Exit PURPOSE=GENERAL\r\n" +
                ".\r\n" +
                "250 OK\r\n" +
                "250 next reply\r\n"
        )
        // The 123 BUILT line has the three-digits-and-space shape of a final line. It still stays
        // in the reply because it sits inside the 250+ data block, which runs until the lone dot.
        // Only the 250 OK after the dot ends the reply, so the dot and that line are part of the
        // result.
        assertEquals(
            "250+circuit-status=\n123 BUILT \$AAAA~Guard,\$BBBB~Middle,\$CCCC~Exit PURPOSE=GENERAL\n.\n250 OK",
            TorControlConnection.readReply(conn),
        )
        assertEquals("250 next reply", TorControlConnection.readReply(conn))
    }

    @Test
    fun parseCircuitNamesGuardMiddleAndExit() {
        val conn = TorControlConnection()
        val circuit = TorControlConnection.parseCircuit(
            conn, "7 BUILT \$AAAA~Guard,\$BBBB~Middle,\$CCCC~Exit BUILD_FLAGS=NEED_CAPACITY"
        )!!
        assertEquals("7", circuit.circuitId)
        // Each hop is written as $fingerprint~nickname, and the parsed fields hold the part after
        // the tilde. The trailing BUILD_FLAGS pair does not disturb parsing.
        assertEquals("Guard", circuit.guard)
        assertEquals("Middle", circuit.middle)
        assertEquals("Exit", circuit.exit)
        // An EXTENDED circuit with two hops and a LAUNCHED one with no path both give null.
        assertNull(TorControlConnection.parseCircuit(conn, "8 EXTENDED \$AAAA~Guard,\$BBBB~Middle"))
        assertNull(TorControlConnection.parseCircuit(conn, "9 LAUNCHED"))
    }

    @Test
    fun torrcNamesTheControlPortCookieAndTheDirectoriesItCreates() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val torrc = TorConfigBuilder.buildConfig(context)
        val torDir = File(context.filesDir, "tor")
        // The control port and cookie lines must appear adjacent and in this order.
        assertTrue(torrc.contains("ControlPort 9051\nCookieAuthentication 1\n"))
        assertTrue(torrc.contains("CookieAuthFile " + File(torDir, "data/control_auth_cookie").absolutePath))
        // GeoIPFile names a file called geoip inside the geoip directory, not the directory
        // itself.
        assertTrue(torrc.contains("GeoIPFile " + File(torDir, "geoip").absolutePath + "/geoip"))
        // buildConfig creates the data, cache and geoip directories as a side effect, and they are
        // checked on disk right after the call.
        for (dir in listOf("data", "cache", "geoip")) assertTrue(File(torDir, dir).isDirectory)
    }
}
