/*
 * A CallState variant that carries the message describing a call failure.
 */
package app.call

data class Error(
    val message: String
) : CallState()
