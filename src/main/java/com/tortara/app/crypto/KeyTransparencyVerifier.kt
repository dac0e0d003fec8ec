package com.tortara.app.crypto

/**
 * Checks a key-transparency answer: the entry's Merkle inclusion proof against the signed tree
 * head (STH), the STH's Ed25519 signature under the log key (pinned after the first success), and
 * that the entry holds the keys the directory gave. Hashes, signature and log key are hex.
 *
 * Leaf hash: SHA-256(0x00 ‖ "typex-kt-leaf-v<leafVersion>\n<userId>\n<publicKey>\n<x25519PublicKey>\n
 * <kyberPublicKey>\n<cryptoVersion>"); inner node: SHA-256(0x01 ‖ left ‖ right). The STH signs
 * "typex-kt-sth-v1\n<treeSize>\n<rootHash>\n<timestamp>".
 */
object KeyTransparencyVerifier {

    enum class Result { OK, KEY_MISMATCH, MISMATCH, UNVERIFIED }

    class Entry(
        val userId: String, val publicKey: String, val x25519PublicKey: String, val index: Int, val treeSize: Int,
        val kyberPublicKey: String, val cryptoVersion: String, val leafVersion: Int,
    )

    /** A sibling on the path to the root; [isRight]: it stands right of the running hash. */
    class ProofNode(val hash: String, val isRight: Boolean)

    class Sth(val treeSize: Int, val rootHash: String, val timestamp: Long, val signature: String, val publicKey: String)

    /**
     * [publicKey] (hex) and [x25519PublicKey] (Base64) are the keys the directory gave for the user;
     * [pinnedLogKey] the log key pinned earlier, if any.
     */
    fun verify(entry: Entry, proof: List<ProofNode>, sth: Sth, publicKey: String, x25519PublicKey: String, pinnedLogKey: String?): Result {
        if (sth.signature.isBlank() || sth.publicKey.isBlank()) return Result.UNVERIFIED
        if (pinnedLogKey != null && !pinnedLogKey.equals(sth.publicKey, ignoreCase = true)) return Result.MISMATCH
        val signed = "typex-kt-sth-v1\n${sth.treeSize}\n${sth.rootHash.lowercase()}\n${sth.timestamp}".encodeToByteArray()
        if (!RustCore.ed25519Verify(sth.publicKey.hexToBytes(), signed, sth.signature.hexToBytes())) return Result.MISMATCH
        val leaf = "typex-kt-leaf-v${entry.leafVersion}\n${entry.userId}\n${entry.publicKey}\n${entry.x25519PublicKey}\n" +
            "${entry.kyberPublicKey}\n${entry.cryptoVersion}"
        var hash = RustCore.sha256(byteArrayOf(0) + leaf.encodeToByteArray())
        for (node in proof) {
            val sibling = node.hash.hexToBytes()
            hash = RustCore.sha256(byteArrayOf(1) + if (node.isRight) hash + sibling else sibling + hash)
        }
        if (!hash.contentEquals(sth.rootHash.hexToBytes())) return Result.MISMATCH
        if (!entry.publicKey.equals(publicKey, ignoreCase = true) || entry.x25519PublicKey != x25519PublicKey) {
            return Result.KEY_MISMATCH
        }
        return Result.OK
    }

    private fun String.hexToBytes(): ByteArray = chunked(2).map { it.toInt(16).toByte() }.toByteArray()
}
