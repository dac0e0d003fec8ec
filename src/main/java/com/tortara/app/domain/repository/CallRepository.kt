package com.tortara.app.domain.repository

import com.tortara.app.domain.model.Call
import com.tortara.app.domain.model.CallSignal
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface CallRepository {
    // WebSocket signaling
    val incomingCalls: SharedFlow<CallSignal>
    /**
     * Signals emitted before a collector subscribes reach it only through whatever replay these
     * SharedFlows keep.
     */
    val callSignals: SharedFlow<CallSignal>  // All signals (offer, answer, candidate, end)

    // Call operations
    suspend fun initiateCall(userId: String, isVideo: Boolean, callId: String?): Result<Call>
    suspend fun acceptCall(callId: String): Result<Unit>
    suspend fun rejectCall(callId: String): Result<Unit>
    suspend fun endCall(callId: String): Result<Unit>
    suspend fun clearCallHistory(): Result<Unit>
    suspend fun deleteCall(callId: String): Result<Unit>
    /** Deletes all call records with one peer. */
    suspend fun deleteCallsForUser(userId: String): Result<Unit>
    suspend fun getCallHistory(): Result<List<Call>>

    // WebSocket signaling
    suspend fun sendOffer(callId: String, sdp: String): Result<Unit>
    suspend fun sendAnswer(callId: String, sdp: String): Result<Unit>
    /**
     * sdpMLineIndex is the zero-based media-line index of the ICE candidate, sent with sdpMid.
     */
    suspend fun sendIceCandidate(callId: String, candidate: String, sdpMid: String?, sdpMLineIndex: Int): Result<Unit>

    // Call-history screen state. markMissedCallsRead = user opened the Calls
    // screen (clears the unread missed-call counters).
    val unreadMissedAudio: kotlinx.coroutines.flow.StateFlow<Int>
    val unreadMissedVideo: kotlinx.coroutines.flow.StateFlow<Int>
    fun getCallHistoryFlow(): Flow<List<Call>>
    fun markMissedCallsRead(video: Boolean)
    /**
     * Synchronous, so it can be checked while handling a signal without suspending.
     */
    fun isCallFinished(callId: String): Boolean

    /** Marks a call the user ended as finished. */
    fun markCallFinished(callId: String)

    /** Updates whether a call uses video. */
    fun setCallVideo(callId: String, video: Boolean)
}
