package com.tortara.app.crypto

/**
 * Result of processing one incoming MLS message: either a decrypted
 * application message, or a group-state outcome (commit/proposal handled,
 * rejected or ignored).
 */
sealed class MlsIncoming {
    /** An ordinary group chat message — decrypted plaintext + the MLS
     *  identity bytes of the sender. */
    class Application(val plaintext: ByteArray, val senderIdentity: ByteArray) : MlsIncoming()

    /** A commit was applied to the group. */
    object CommitApplied : MlsIncoming()

    /** A proposal was received (not a commit). */
    object Proposal : MlsIncoming()

    /** A commit was rejected; the group is unchanged. */
    object CommitRejected : MlsIncoming()

    /** Dropped without effect. */
    object Ignored : MlsIncoming()
}
