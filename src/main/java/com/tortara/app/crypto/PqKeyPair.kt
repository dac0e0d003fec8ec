package com.tortara.app.crypto

/** A post-quantum keypair: raw public + private key bytes. */
class PqKeyPair(val publicKey: ByteArray, val privateKey: ByteArray)
