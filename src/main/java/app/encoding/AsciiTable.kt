package app.encoding

/**
 * Byte classes for form URL encoding: bytes in [allowedRead] (letters and digits) or [allowedWrite]
 * (the unreserved marks) are written as they are, any other byte as a %XX token.
 */
object AsciiTable {
    val allowedRead: Set<Byte> = (('a'..'z') + ('A'..'Z') + ('0'..'9')).map { it.code.toByte() }.toSet()

    val allowedWrite: Set<Byte> = "-._~".map { it.code.toByte() }.toSet()

    fun escapedToken(byte: Byte): String = "%%%02X".format(byte.toInt() and 0xFF)
}
