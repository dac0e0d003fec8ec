// Stand-in for the licence server, which can't be had here: it refuses every activate, play and
// status request (403), so no start passes the app's licence check through it. It plays the host's
// part: test scope only, no app classes. Start: see README, "Stand-ins".
package stubs.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing

class LicenceServer {
    private var server: EmbeddedServer<*, *>? = null

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val port = LicenceServer().start(portSetting(args, "stub.licence.port", "STUB_LICENCE_PORT", 8081))
            println("licence stand-in on http://127.0.0.1:$port (refuses every request)")
            Thread.currentThread().join()
        }
    }

    /** Listens on 127.0.0.1:[port] (0: any free port) and returns the bound port. */
    fun start(port: Int): Int {
        val (s, bound) = startOnLoopback(port) {
            routing {
                post("/api/license/activate") { call.respondText("licence refused", status = HttpStatusCode.Forbidden) }
                post("/api/license/play") { call.respondText("purchase refused", status = HttpStatusCode.Forbidden) }
                get("/api/license/status") { call.respondText("no licence", status = HttpStatusCode.Forbidden) }
            }
        }
        server = s
        return bound
    }

    fun stop() {
        server?.stop(100, 1000)
    }
}
