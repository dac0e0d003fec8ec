package com.tortara.app.ui.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import playback.AudioPlayerImpl
import playback.MediaFileStore
import app.media.ImageDownscaler
import app.media.MediaTools
import app.media.StringProvider
import com.tortara.app.data.AppSettings
import app.tor.TorManager
import app.tor.TorState
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.domain.model.Chat
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.model.User
import com.tortara.app.domain.repository.ChatRepository
import com.tortara.app.domain.repository.MessageRepository
import com.tortara.app.domain.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlin.time.Duration.Companion.seconds
import kotlin.time.ExperimentalTime

@OptIn(ExperimentalTime::class)
@HiltViewModel
class ChatViewModel
@Inject
constructor(
    internal val messageRepository: MessageRepository,
    internal val userRepository: UserRepository,
    internal val chatRepository: ChatRepository,
    private val secureKeyStorage: SecureKeyStorage,
    private val audioRecorder: MediaFileStore,
    private val audioPlayer: AudioPlayerImpl,
    internal val imageCompressor: ImageDownscaler,
    internal val videoMetadataStripper: MediaTools,
    private val appSettings: AppSettings,
    internal val torManager: TorManager,
    internal val groupRepository: GroupRepositoryImpl,
    @ApplicationContext private val appContext: Context,
    internal val strings: StringProvider,
) : ViewModel() {

    // ── Typing indicator ─────────────────────────────────────────────────────
    internal var typingClearJob: Job? = null
    private var lastTypingSentAt = 0L
    private var lastTypingSent = false
    internal var lastGroupReadAckMs = 0L

    // Connecting and both waiting states count as connecting. The 5000 ms in WhileSubscribed keeps
    // the Tor state collection alive briefly after the last observer leaves, so a quick
    // re-subscribe does not restart it.
    internal val torConnecting: StateFlow<Boolean> =
        torManager.torStateFlow
            .map { state ->
                state is TorState.Connecting ||
                state is TorState.WaitingForNetwork ||
                state is TorState.WaitingForOrbot
            }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), initialValue = false)

    private var presenceJob: Job? = null

    /** Lazily created preferences for disappearing-message timers. */
    private val timerPrefs: android.content.SharedPreferences by lazy { appContext.getSharedPreferences("timer_prefs", android.content.Context.MODE_PRIVATE) }
    // Seconds until a message disappears. Zero turns expiry off.
    internal val _disappearingSeconds = MutableStateFlow(0L)
    val disappearingSeconds: StateFlow<Long> = _disappearingSeconds.asStateFlow()
    internal val _messages = MutableStateFlow<List<DecryptedMessage>>(emptyList())
    val messages: StateFlow<List<DecryptedMessage>> = _messages.asStateFlow()
    internal val _otherUser = MutableStateFlow<User?>(null)
    val otherUser: StateFlow<User?> = _otherUser.asStateFlow()
    internal val _chat = MutableStateFlow<Chat?>(null)
    val chat: StateFlow<Chat?> = _chat.asStateFlow()

    // Group chat members
    internal val _groupMembers = MutableStateFlow<List<User>>(emptyList())
    val groupMembers: StateFlow<List<User>> = _groupMembers.asStateFlow()

    // True while the other user is typing in this chat
    internal val _isTyping = MutableStateFlow(false)
    val isTyping: StateFlow<Boolean> = _isTyping.asStateFlow()

    // True when the peer's key changed.
    private val _peerKeyChangedWarning = MutableStateFlow(false)
    val peerKeyChangedWarning: StateFlow<Boolean> = _peerKeyChangedWarning.asStateFlow()

    //  Loading / error                                                      //

    internal val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    internal val _currentUserId = MutableStateFlow("")
    val currentUserId: StateFlow<String> = _currentUserId.asStateFlow()

    // ── Admin-only send gating ───────────────────────────────────────────────

    /**
     * True when the current user is an admin of the current group.
     */
    internal val _isGroupAdmin = MutableStateFlow(false)
    val isGroupAdmin: StateFlow<Boolean> = _isGroupAdmin.asStateFlow()

    //  Reply / Edit state                                                   //

    // Message the user is replying to.
    private val _replyingTo = MutableStateFlow<DecryptedMessage?>(null)
    private val replyingTo: StateFlow<DecryptedMessage?> = _replyingTo.asStateFlow()

    // Message the user is editing.
    private val _editingMessage = MutableStateFlow<DecryptedMessage?>(null)
    val editingMessage: StateFlow<DecryptedMessage?> = _editingMessage.asStateFlow()

    //  Audio                                                                //

    private val _isRecording = MutableStateFlow(false)
    private val isRecording: StateFlow<Boolean> = _isRecording.asStateFlow()
    internal val playerState = audioPlayer.playerState
    private var currentRecordingFile: File? = null

    //  Chat session                                                          //

    internal var chatId: String = ""
    internal var userId: String = ""

    private val _downloadingMessages = MutableStateFlow<Set<String>>(emptySet())
    val downloadingMessages: StateFlow<Set<String>> = _downloadingMessages.asStateFlow()
    internal val _isUploading = MutableStateFlow(false)
    val isUploading: StateFlow<Boolean> = _isUploading.asStateFlow()
    internal val _uploadFileName = MutableStateFlow<String?>(null)
    val uploadFileName: StateFlow<String?> = _uploadFileName.asStateFlow()
    internal val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    // Collect repository events for the lifetime of the view model.
    init {
        // With no stored user id, this holds an empty string instead of null.
        _currentUserId.value = secureKeyStorage.getUserId() ?: ""
        viewModelScope.launch {
            messageRepository.incomingMessages.collect { message ->
                if (message.chatId == chatId && _messages.value.none { it.id == message.id }) {
                    _messages.value = _messages.value + message
                }
            }
        }
        viewModelScope.launch {
            messageRepository.readReceipts.collect { messageId ->
                _messages.value = _messages.value.map { if (it.id == messageId) it.copy(isRead = true) else it }
            }
        }
        viewModelScope.launch {
            messageRepository.remoteDeletions.collect { messageId ->
                _messages.value = _messages.value.filterNot { it.id == messageId }
            }
        }
        viewModelScope.launch {
            messageRepository.timerUpdates.collect { (updatedChatId, seconds) ->
                if (updatedChatId == chatId) _disappearingSeconds.value = seconds
            }
        }
        viewModelScope.launch {
            messageRepository.profileUpdates.collect { user ->
                if (user.id == _otherUser.value?.id) _otherUser.value = user
            }
        }
        viewModelScope.launch {
            // Typing events from other chats are ignored.
            messageRepository.typingStatus.collect { (typingChatId, typing) ->
                if (typingChatId == chatId) _isTyping.value = typing
            }
        }
    }

    private val _downloadedFiles = MutableStateFlow<Map<String, File>>(emptyMap())
    val downloadedFiles: StateFlow<Map<String, File>> = _downloadedFiles.asStateFlow()
    private val _groupOperationResult = MutableStateFlow<String?>(null)
    val groupOperationResult: StateFlow<String?> = _groupOperationResult.asStateFlow()

    fun setCurrentChatId(chatId: String, otherUserId: String) {
    }

    fun setOtherUserById(userId: String) {
    }

    //  Text messages                                                        //

    // Last content that was blocked from sending
    internal var lastBlockedContent: String? = null



    private companion object {
        // How often to refresh presence
        const val PRESENCE_REFRESH_MS = 15_000L

    }

    //  Search                                                                //

    @OptIn(ExperimentalCoroutinesApi::class)
    fun searchMessages(query: String): StateFlow<List<DecryptedMessage>> {
        // A blank query returns an empty list without querying the repository.
        if (query.isBlank()) return MutableStateFlow(emptyList())
        // The search is scoped to the chatId current at call time. Each call builds a new shared
        // flow.
        return messageRepository.searchReceivedMessage(query, chatId)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    }

    //  Disappearing messages                                                //

    private var disappearingTickJob: Job? = null

    /**
     * Removes messages older than the disappearing-message timer, purges their cached media
     * and deletes them in the background.
     */
    private fun cleanupExpired() {
        val secs = _disappearingSeconds.value
        // A timer of zero or less means messages never expire, so nothing is removed.
        if (secs <= 0L) return
        // The cutoff is now minus the timer, so with a 60-second timer, a check at 12:00:00 drops
        // every message stamped before 11:59:00. A message stamped exactly at the cutoff stays.
        val cutoff = Clock.System.now().minus(secs.seconds)
        val expired = _messages.value.filter { it.timestamp < cutoff }
        if (expired.isEmpty()) return
        // Expired messages leave the visible list before the repository deletes them, so they
        // vanish at once even if a later delete fails.
        _messages.value = _messages.value.filter { it.timestamp >= cutoff }
        // Cached media is purged right away, at the same time the messages leave the visible list.
        expired.forEach { purgeCachedMediaFor(it.id) }
        // Deletion runs off the caller's path. Each delete is wrapped on its own, so one failure
        // does not stop the rest.
        viewModelScope.launch {
            expired.forEach { message ->
                runCatching { messageRepository.deleteMessage(message.id) }
            }
        }
    }

}
