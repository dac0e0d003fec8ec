/*
 * A status exception that carries a message and an optional underlying cause.
 */
package app.text.decode

import app.status.StatusException

class WrappedException(
    message: String,
    cause: Throwable?
) : StatusException(message, cause = cause)
