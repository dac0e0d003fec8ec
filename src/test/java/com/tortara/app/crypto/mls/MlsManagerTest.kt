/*
 * Walks one MLS group through its life between two MlsManagers. alice creates the group, bob joins
 * from a welcome built on his key package, both exchange application messages, and alice removes
 * bob. The steps must run in this order, since each commit advances the epoch the next message
 * depends on. A second manager over alice's store shows the group state is read back from that
 * store.
 */
package com.tortara.app.crypto.mls

import com.tortara.app.crypto.MlsIncoming
import com.tortara.app.crypto.memoryKeyStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // TypexApplication is not in the build yet
class MlsManagerTest {

    /**
     * Casts to Application, so a commit or any other result fails the test with a
     * ClassCastException.
     */
    private fun MlsIncoming.text() = (this as MlsIncoming.Application).plaintext.decodeToString()

    @Test
    fun invitedMemberJoinsReadsAndLosesAccessWhenRemoved() = runBlocking {
        val aliceStore = memoryKeyStore()
        val alice = MlsManager(aliceStore)
        val bob = MlsManager(memoryKeyStore())
        val gid = ByteArray(16) { it.toByte() }

        alice.createGroup(gid)
        val ticket = bob.prepareJoin()
        val bundle = alice.addMembers(gid, listOf(ticket.keyPackage))
        // completeJoin returns the group id taken from the welcome. Matching epochs show bob
        // joined at alice's current epoch.
        assertArrayEquals(gid, bob.completeJoin(ticket.memberId, bundle.welcome))
        assertEquals(alice.epoch(gid), bob.epoch(gid))

        // A fresh manager over Alice's store picks the group up from the persisted state.
        val aliceAgain = MlsManager(aliceStore)
        assertEquals("hi bob", bob.processIncoming(gid, aliceAgain.encrypt(gid, "hi bob".toByteArray())).text())
        assertEquals("hi alice", aliceAgain.processIncoming(gid, bob.encrypt(gid, "hi alice".toByteArray())).text())

        // Picks the first member not at leaf 0 as bob's leaf; alice's member count of 1 afterwards
        // confirms only one member was removed.
        val bobLeaf = aliceAgain.members(gid).first { it.leafIndex != 0u }.leafIndex
        val removal = aliceAgain.removeMembers(gid, listOf(bobLeaf))
        // bob applies the commit that removes him, and it reports CommitApplied instead of
        // failing.
        assertTrue(bob.processIncoming(gid, removal) is MlsIncoming.CommitApplied)
        // After applying his own removal, bob can no longer encrypt to the group.
        assertTrue(runCatching { bob.encrypt(gid, ByteArray(1)) }.isFailure)
        assertEquals(1, aliceAgain.members(gid).size)
    }
}
