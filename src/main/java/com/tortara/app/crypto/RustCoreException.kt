package com.tortara.app.crypto

/** An error reported by the native core (typex_mls), carried with its message. */
class RustCoreException(message: String) : RuntimeException(message)
