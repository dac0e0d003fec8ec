package app.tor

/**
 * Tor's state, the one type behind the names the code uses: TorState, TorConnected and
 * ConnectedState below, [ConnectingState] (bootstrap progress) and [ErrorState].
 */
sealed class TorStatus {
    /** Tor is off: not started ([Idle]) or stopped ([Stopped]). */
    sealed class Disabled : TorStatus()
    object Stopped : Disabled()
    object Idle : Disabled()
    /** The tor binary is being found and its resources copied. */
    object Installing : TorStatus()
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
    /** [TorManager.stop] is shutting tor down. */
    object Stopping : TorStatus()
    /** Failed; [ErrorState] carries the message. */
    sealed class Error : TorStatus() {
        abstract val message: String
    }

    /** A start is under way or done, so no second one is launched. */
    val isActive: Boolean get() = this is Installing || this is Starting || this is Connecting || this is Bootstrapping || this is Connected

    /** Tor is starting, running or stopping: the service's notification stays. */
    fun isOngoing(): Boolean = this !is Disabled && this !is Error
}

typealias TorState = TorStatus
typealias TorConnected = TorStatus.Connected
typealias ConnectedState = TorStatus.Connected
