/*
 * Wraps one native MlsClient, made for a member id or restored from bytes saved by exportState,
 * and every method runs its call through mlsCall. Groups are addressed by their id bytes. The
 * creator calls createGroup, then addMembers with key packages that other members made with
 * generateKeyPackage. The added members join by passing the Welcome to processWelcome on their own
 * engine. Incoming group traffic goes through processIncoming, and encrypt produces outgoing
 * application messages for the current epoch.
 */
package com.tortara.app.crypto

import uniffi.typex_mls.Incoming
import uniffi.typex_mls.MlsClient

/** A commit for the existing members and the Welcome for the added ones. */
class MlsCommitBundle(val commit: ByteArray, val welcome: ByteArray)

/**
 * One MLS member's groups, over the native core's [MlsClient]. Core errors surface as
 * [RustCoreException].
 */
class MlsEngine private constructor(private val client: MlsClient) {

    /**
     * Builds a fresh client for memberId, with no groups yet; fromState restores an existing one
     * instead.
     */
    constructor(memberId: ByteArray) : this(MlsEngine_androidKt.mlsCall<MlsClient> { MlsClient(memberId) })

    fun createGroup(groupId: ByteArray) = MlsEngine_androidKt.mlsCall<Unit> { client.createGroup(groupId) }

    fun generateKeyPackage(): ByteArray = MlsEngine_androidKt.mlsCall { client.generateKeyPackage() }

    /** Joins through a Welcome; returns the group id. */
    fun processWelcome(welcome: ByteArray): ByteArray = MlsEngine_androidKt.mlsCall { client.processWelcome(welcome) }

    fun addMembers(groupId: ByteArray, keyPackages: List<ByteArray>): MlsCommitBundle =
        MlsEngine_androidKt.mlsCall {
            // Copies the core's bundle field for field into MlsCommitBundle, so callers see only
            // the app's type.
            val bundle = client.addMembers(groupId, keyPackages)
            MlsCommitBundle(bundle.commit, bundle.welcome)
        }

    /**
     * Members are removed by leaf index, the value members() reports next to each identity.
     */
    fun removeMembers(groupId: ByteArray, leafIndices: List<UInt>): ByteArray =
        MlsEngine_androidKt.mlsCall { client.removeMembers(groupId, leafIndices) }

    fun updateKeys(groupId: ByteArray): ByteArray = MlsEngine_androidKt.mlsCall { client.updateKeys(groupId) }

    fun processIncoming(groupId: ByteArray, message: ByteArray): MlsIncoming =
        MlsEngine_androidKt.mlsCall {
            // Maps each core Incoming case one to one onto MlsIncoming. Only Application carries
            // data: the plaintext and the sender's identity.
            when (val incoming = client.processIncoming(groupId, message)) {
                is Incoming.Application -> MlsIncoming.Application(incoming.plaintext, incoming.senderIdentity)
                Incoming.CommitApplied -> MlsIncoming.CommitApplied
                Incoming.CommitRejected -> MlsIncoming.CommitRejected
                Incoming.Proposal -> MlsIncoming.Proposal
                Incoming.Ignored -> MlsIncoming.Ignored
            }
        }

    fun epoch(groupId: ByteArray): ULong = MlsEngine_androidKt.mlsCall { client.epoch(groupId) }

    fun members(groupId: ByteArray): List<MlsMemberInfo> =
        MlsEngine_androidKt.mlsCall { client.members(groupId).map { MlsMemberInfo(it.leafIndex, it.identity) } }

    fun encrypt(groupId: ByteArray, plaintext: ByteArray): ByteArray =
        MlsEngine_androidKt.mlsCall { client.encrypt(groupId, plaintext) }

    fun exportSecret(groupId: ByteArray, label: String, length: UInt): ByteArray =
        MlsEngine_androidKt.mlsCall { client.exportSecret(groupId, label, length) }

    /**
     * Takes no group id, so it serializes the client as a whole; fromState turns those bytes back
     * into an engine.
     */
    fun exportState(): ByteArray = MlsEngine_androidKt.mlsCall { client.exportState() }

    companion object {
        fun fromState(state: ByteArray): MlsEngine =
            MlsEngine(MlsEngine_androidKt.mlsCall<MlsClient> { MlsClient.fromState(state) })
    }
}
