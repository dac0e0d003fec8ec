package com.tortara.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tortara.app.domain.model.CallSignal
import com.tortara.app.domain.repository.CallRepository
import com.tortara.app.domain.repository.ChatRepository
import com.tortara.app.domain.repository.MessageRepository
import com.tortara.app.service.FcmTokenRegistrar
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class MainViewModel @Inject constructor(
    private val chatRepository: ChatRepository,
    private val messageRepository: MessageRepository,
    private val callRepository: CallRepository,
    private val fcmTokenRegistrar: FcmTokenRegistrar
) : ViewModel() {

    val totalUnreadCount = chatRepository.getTotalUnreadCount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val missedAudioCount = callRepository.unreadMissedAudio
    val missedVideoCount = callRepository.unreadMissedVideo

    /**
     * Fired once per incoming call for showing the ring screen. A replay-0
     * SharedFlow means each call is delivered only to whichever collector is
     * active at that moment, and never re-emitted to new collectors.
     */
    private val _incomingCall = MutableSharedFlow<CallSignal>(replay = 0, extraBufferCapacity = 5)
    val incomingCall: SharedFlow<CallSignal> = _incomingCall.asSharedFlow()

    /**
     * callIds we've already acted on in this process, so the same call
     * signal delivered twice can't double-fire.
     */
    private val handledCallIds = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    companion object {
        private const val RING_FRESHNESS_MS = 45_000L
    }

    init {
        // Connect to realtime server as soon as the user is on the main screen
        messageRepository.connectWebSocket()
        // Register (or re-register) FCM token for push notifications
        runCatching { fcmTokenRegistrar.registerCurrent() }

        // Fetch chats on init
        viewModelScope.launch {
            chatRepository.fetchChats()
        }

        // Listen for incoming call signals and forward fresh, not yet handled
        // ones to the ring screen
        viewModelScope.launch {
            callRepository.incomingCalls.collect { signal ->
                // Only act on a call that just actually happened; older
                // signals are ignored.
                val age = System.currentTimeMillis() - signal.emittedAtMillis
                if (age > RING_FRESHNESS_MS) return@collect
                if (!handledCallIds.add(signal.callId)) {
                    return@collect
                }

                _incomingCall.emit(signal)
            }
        }
    }

    fun getOrCreateChat(userId: String, onChatCreated: (String) -> Unit) {
        viewModelScope.launch {
            // Reuse an already known chat with this user if there is one
            val existingChat = chatRepository.getChats().first().find {
                it.participant1 == userId || it.participant2 == userId || it.otherUser?.id == userId
            }
            if (existingChat != null) {
                onChatCreated(existingChat.id)
                return@launch
            }

            val result = chatRepository.getOrCreateChat(userId)
            if (result.isSuccess) {
                onChatCreated(result.getOrThrow().id)
            }
            if (result.isFailure) {
                // On failure navigate anyway with a placeholder id
                onChatCreated("new_$userId")
            }
        }
    }

    /**
     * Marks the missed calls of the given kind as read.
     */
    fun markCallsSeen(isVideo: Boolean) {
        callRepository.markMissedCallsRead(isVideo)
    }

    public override fun onCleared() {
        super.onCleared()
    }
}
