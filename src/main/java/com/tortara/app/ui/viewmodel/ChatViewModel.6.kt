package com.tortara.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.domain.model.Chat
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.model.User
import com.tortara.app.domain.repository.ChatRepository
import com.tortara.app.domain.repository.MessageRepository
import com.tortara.app.domain.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.Objects
import javax.inject.Inject

@HiltViewModel
class ChatViewModel @Inject constructor(
    private val messageRepository: MessageRepository,
    private val userRepository: UserRepository,
    private val chatRepository: ChatRepository,
    private val secureKeyStorage: SecureKeyStorage
) : ViewModel() {

    private val _disappearingSeconds = MutableStateFlow(0L)
    private val _messages = MutableStateFlow<List<DecryptedMessage>>(emptyList())
    private val _otherUser = MutableStateFlow<User?>(null)
    val otherUser: StateFlow<User?> = _otherUser.asStateFlow()
    private val _chat = MutableStateFlow<Chat?>(null)
    val chat: StateFlow<Chat?> = _chat.asStateFlow()
    private val _isLoading = MutableStateFlow(true)
    private val _currentUserId = MutableStateFlow("")
    private var presenceJob: Job? = null

    private var chatId: String = ""
    private var userId: String = ""

    fun loadChat(chatId: String, userId: String) {
        this.chatId = chatId
        this.userId = userId

        // Group chats take their own path and return early, so the timer, presence poll, profile
        // card and history below never run for them.
        if (isGroupChat()) {
            loadGroupChat()
            return
        }
        
        // Restore saved disappearing timer on open
        _disappearingSeconds.value = getTimerPrefs().getLong(chatId, 0L)
        // Restarted only after the saved value is restored, so the ticker starts from that chat's
        // timer.
        restartDisappearingTicker()

        val startMs = System.currentTimeMillis()
        mask(chatId)
        mask(userId)
        Objects.toString(java.time.Instant.now())

        viewModelScope.launch {
            loadChatDetails(chatId, startMs, userId)
        }

        // Load the chat and resolve its other user
        if (chatId.isNotEmpty()) viewModelScope.launch {
            chatRepository.getChatById(chatId).onSuccess { chat ->
                _chat.value = chat
                
                // Resolve otherUser from chat if we don't have userId
                if (this@ChatViewModel.userId.isBlank()) {
                    // Simple calculation of other user without a repo call
                    val currentUserId = _currentUserId.value.ifBlank { secureKeyStorage.getUserId() ?: "" }
                    // getOtherUserId is tried first, then the embedded otherUser; a blank id
                    // counts as none.
                    val resolvedOtherUserId = (chat.getOtherUserId(currentUserId)
                                                ?: chat.otherUser?.id)?.takeIf { it.isNotBlank() }
                    
                    if (resolvedOtherUserId != null) {
                        // The presence poll, cached-user fetch and profile card below read the
                        // userId parameter, so a blank one skips them; this branch fills userId
                        // and sends its own card instead.
                        this@ChatViewModel.userId = resolvedOtherUserId
                        // Resolve the user from cache, then refresh
                        val cached = userRepository.getCachedUserById(resolvedOtherUserId)
                        if (cached != null) _otherUser.value = cached
                        // Refresh, capped at 8s
                        kotlinx.coroutines.withTimeout(8_000L) {
                            syncOtherUser(resolvedOtherUserId)
                        }
                        
                        // In anonymous mode, send a profile card to the peer.
                        if (secureKeyStorage.isAnonymousMode()) {
                            // Any failure is caught and ignored, so a failed send is not retried.
                            runCatching {
                                messageRepository.sendProfileCard(resolvedOtherUserId, chatId)
                            }
                        }
                    }
                }
            }

            // Clear unread count for this chat
            chatRepository.clearUnreadCount(chatId)
        }

        // Fetch user details from cache first, then refresh in the background
        if (userId != "group" && userId.isNotEmpty()) {
            viewModelScope.launch {
                // Use cached user immediately
                val cachedUser = userRepository.getCachedUserById(userId)
                if (cachedUser != null) _otherUser.value = cachedUser
                // Refresh, capped at 8s
                kotlinx.coroutines.withTimeout(8_000L) {
                    refreshOtherUser(userId)
                }
            }
        }

        // Cancellable presence poll  - cancel previous job on re-entry
        presenceJob?.cancel()
        if (userId != "group" && userId.isNotEmpty()) {
            presenceJob = viewModelScope.launch {
                while (isActive) {
                    // A failed call or a missing entry both give null, which leaves the stored
                    // user untouched.
                    val isOnline = runCatching {
                        val statuses = userRepository.getOnlineStatuses(listOf(userId)).getOrNull()
                        statuses?.get(userId)
                    }.getOrNull()
                    if (isOnline != null) {
                        val stored = _otherUser.value
                        // Writes only on a change, and only once a user is loaded; earlier results
                        // are dropped until the next poll.
                        if (stored != null && stored.isOnline != isOnline) {
                            _otherUser.value = stored.copy(isOnline = isOnline)
                        }
                    }
                    // The first check runs at once, then every 15s until the job is cancelled or
                    // the scope ends.
                    kotlinx.coroutines.delay(15_000L)
                }
            }
        }

        // Anonymous Profile Card  - sends this user's profile card to the other party.
        // Only fires when anonymous mode is on.
        if (secureKeyStorage.isAnonymousMode() && userId != "group" && userId.isNotEmpty()) {
            viewModelScope.launch {
                runCatching {
                    messageRepository.sendProfileCard(userId, chatId)
                }
            }
        }

        // Load message history and merge it into the current list
        if (chatId.isNotEmpty() && !chatId.startsWith("new_")) {
            viewModelScope.launch {
                messageRepository.getMessageHistory(userId, chatId = chatId).onSuccess { messages ->
                    val merged = _messages.value + messages
                    _messages.value = sortedForDisplay(merged)
                }
                // Cleared whether the history call succeeds or fails.
                _isLoading.value = false
            }
        }
    }

}
