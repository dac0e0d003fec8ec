package app.tor2

import java.io.IOException

/** A request refused because Tor mode is on and Tor is not connected (an I/O failure to callers). */
class TorBlockedException(message: String) : IOException(message)
