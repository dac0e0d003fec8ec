package com.tortara.app.crypto.mls

import uniffi.typex_mls.Incoming
import uniffi.typex_mls.MlsClient

/**
 * Thin helpers + self-test for the MLS core.
 *
 * Drives the UniFFI `MlsClient` end-to-end in pure Kotlin (no Android needed) over two messages,
 * exercising add_members, processWelcome, processIncoming→Incoming.Application, exportState
 * and fromState — not just a single creator encrypt/decrypt round-trip.
 */
object MlsCore {

    /** The plaintext attached to an [Incoming.Application], or null for non-application messages. */
    private fun appBytes(incoming: Incoming): ByteArray? =
        (incoming as? Incoming.Application)?.plaintext

    /** Returns true if both messages, before and after reloading the sender's state, arrive intact. */
    fun selfTest(): Boolean = try {
        // Fixed 32-byte group id (bytes 1..32), so every run uses the same id.
        val gid = ByteArray(32) { (it + 1).toByte() }
        // alice=creator, bob=joiner.
        val alice = MlsClient("alice".toByteArray())
        val bob = MlsClient("bob".toByteArray())

        alice.createGroup(gid)

        // --- add bob → Welcome → join ---
        val bobKp = bob.generateKeyPackage()
        val add = alice.addMembers(gid, listOf(bobKp))
        // Bob must process the Welcome before processIncoming, or he has no state for gid.
        bob.processWelcome(add.welcome)

        // --- alice → bob app message ---
        val m1 = alice.encrypt(gid, "hello bob".toByteArray())
        val got1 = appBytes(bob.processIncoming(gid, m1))?.decodeToString() == "hello bob"

        // --- persist alice, keep messaging with the reloaded client ---
        val aliceReloaded = MlsClient.fromState(alice.exportState())
        // m2 decrypts for bob only if the exported state carries alice's group keys forward.
        val m2 = aliceReloaded.encrypt(gid, "after reload".toByteArray())
        val got2 = appBytes(bob.processIncoming(gid, m2))?.decodeToString() == "after reload"

        // Both messages must match; one failure fails the test.
        val ok = got1 && got2
        // Group state queries must still succeed; their values do not affect the result.
        alice.epoch(gid)
        // Return values are discarded; these calls matter only if they throw, which yields false.
        alice.members(gid).size
        ok
    } catch (e: Throwable) {
        // Any Throwable, native errors included, becomes false instead of propagating.
        false
    }
}
