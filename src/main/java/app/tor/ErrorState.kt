/*
 * An error status that carries a message, printed as Error(message=...).
 */
package app.tor

data class ErrorState(
    override val message: String
) : TorStatus.Error() {
    override fun toString(): String = "Error(message=$message)"
}
