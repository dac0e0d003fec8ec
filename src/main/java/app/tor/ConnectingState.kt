/*
 * A bootstrapping status that carries tor's progress and summary, printed as Connecting(...) for
 * logs.
 */
package app.tor

data class ConnectingState(
    override val progress: Int,
    override val summary: String
) : TorStatus.Bootstrapping() {
    override fun toString(): String = "Connecting(progress=$progress, summary=$summary)"
}
