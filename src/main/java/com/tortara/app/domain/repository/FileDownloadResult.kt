/*
 * Pairs downloaded file bytes with their encryption metadata, so equality and hashing go by the
 * bytes' contents rather than the array reference.
 */
package com.tortara.app.domain.repository

import com.tortara.app.crypto.FileEncryption

data class FileDownloadResult(
    val fileData: ByteArray,
    val metadata: FileEncryption.FileMetadata
) {
    // Compares the file bytes by content rather than by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as FileDownloadResult
        if (!fileData.contentEquals(other.fileData)) return false
        if (metadata != other.metadata) return false
        return true
    }

    override fun hashCode(): Int {
        var result = fileData.contentHashCode()
        // Folds in the metadata hash with multiplier 31, covering the same two fields that equals
        // checks.
        result = 31 * result + metadata.hashCode()
        return result
    }
}
