package app.tor

data class ConnectingState(
    val progress: Int,
    val summary: String
) : TorStatus() {
    /**
     * Prints as Connecting(...) rather than ConnectingState(...).
     */
    override fun toString(): String = "Connecting(progress=$progress, summary=$summary)"
}
