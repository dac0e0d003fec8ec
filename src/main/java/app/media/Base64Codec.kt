/*
 * Wraps java.util.Base64; decode throws IllegalArgumentException on invalid Base64 text.
 */
package app.media

import java.util.Base64

/** Standard Base64 with padding. */
object Base64Codec {
    fun encode(data: ByteArray): String = Base64.getEncoder().encodeToString(data)

    fun decode(text: String): ByteArray = Base64.getDecoder().decode(text)
}
