package com.tortara.app.crypto

/** An AMF keypair; both fields are opaque byte vectors owned by the AMF core. */
class AmfKeyPair(
    val secret: ByteArray,
    val `public`: ByteArray,
)
