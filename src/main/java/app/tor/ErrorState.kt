package app.tor

data class ErrorState(
    val message: String
) : TorStatus() {
    /**
     * Prints as Error(...) rather than ErrorState(...).
     */
    override fun toString(): String = "Error(message=$message)"
}
