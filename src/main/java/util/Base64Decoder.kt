package util

import java.util.Base64

/** Decodes a token segment: URL-safe Base64, padding optional. */
object Base64Decoder {
    fun decode(text: String): ByteArray = Base64.getUrlDecoder().decode(text)
}
