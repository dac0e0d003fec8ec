/*
 * Defines the call states as singleton objects of a sealed class, so a when over CallState can
 * list every case, and gives those objects extra names through typealiases. An alias makes no new
 * type: Dialing, Ringing and RingingState all name the one Outgoing object.
 */
package app.call

/** The state of the one call CallManager owns; a failure is [Error] (CallError.kt). */
sealed class CallState {
    object Idle : CallState()
    object Outgoing : CallState()
    object Incoming : CallState()
    object Connecting : CallState()
    object Connected : CallState()
    object Reconnecting : CallState()
    object Ended : CallState()
}

typealias CallStatus = CallState
typealias CallError = Error
typealias Failed = Error
typealias Dialing = CallState.Outgoing
typealias Ringing = CallState.Outgoing
typealias RingingState = CallState.Outgoing
typealias IncomingState = CallState.Incoming
typealias ConnectingState = CallState.Connecting
typealias ConnectedState = CallState.Connecting
typealias Connected = CallState.Connected
typealias CallStatusConnected = CallState.Connected
typealias Ended = CallState.Ended
typealias EndedState = CallState.Ended
typealias CallStatusEnded = CallState.Ended
