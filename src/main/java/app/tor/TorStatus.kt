package app.tor

/**
 * Tor's state, the one type behind the names the code uses: TorState, TorConnected and
 * ConnectedState below, [ConnectingState] (bootstrap progress) and [ErrorState].
 */
sealed class TorStatus {
    object Stopped : TorStatus()
    object Idle : TorStatus()
    /** The tor process is being started. */
    object Starting : TorStatus()
    /** Waiting for the control port and authenticating. */
    object Connecting : TorStatus()
    /** Bootstrapping the network; [ConnectingState] carries the progress. */
    sealed class Bootstrapping : TorStatus() {
        abstract val progress: Int
        abstract val summary: String
    }
    object Connected : TorStatus()
    /** Failed; [ErrorState] carries the message. */
    sealed class Error : TorStatus() {
        abstract val message: String
    }

    /** A start is under way or done, so no second one is launched. */
    val isActive: Boolean get() = this is Starting || this is Connecting || this is Bootstrapping || this is Connected
}

typealias TorState = TorStatus
typealias TorConnected = TorStatus.Connected
typealias ConnectedState = TorStatus.Connected
