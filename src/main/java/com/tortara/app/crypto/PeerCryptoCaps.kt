package com.tortara.app.crypto

/** The crypto capabilities a peer advertises: ratchet support and whether
 *  it has a Kyber public key. */
data class PeerCryptoCaps(val ratchetCapable: Boolean, val hasKyberKey: Boolean)
