package com.tortara.app.crypto

/** [size] cryptographically strong random bytes (see [RustCore_androidKt.secureRandomBytes]). */
fun secureRandomBytes(size: Int): ByteArray = RustCore_androidKt.secureRandomBytes(size)
