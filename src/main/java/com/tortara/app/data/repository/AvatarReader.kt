package com.tortara.app.data.repository

/**
 * Reads avatar file data.
 */
interface AvatarReader {
    /** The avatar file's MIME type. */
    fun mimeType(ref: String): String?

    /**
     * Reads the avatar file bytes.
     * @throws java.io.IOException on a read failure.
     */
    suspend fun readBytes(ref: String): ByteArray?
}
