/*
 * Shared stateless callback that returns null every time it is invoked.
 */
package app.util

object ReturnNullLambda : () -> Any? {
    override operator fun invoke(): Any? = null
}
