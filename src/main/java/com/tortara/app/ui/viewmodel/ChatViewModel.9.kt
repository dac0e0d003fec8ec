package com.tortara.app.ui.viewmodel

import android.content.Context
import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.media.StringProvider
import com.tortara.app.R
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.model.MessageType
import com.tortara.app.domain.model.PeerKeyChangedException
import com.tortara.app.domain.model.SendMessageRequest
import com.tortara.app.domain.repository.MessageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import media.MediaFileStore
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// Sending and editing chat messages, typing status, the disappearing-message timer and voice
// recording. These members are declared elsewhere in the class and used here:
//   private val groupGid: String
//   private val isGroupChat: Boolean
//   private val timerPrefs: SharedPreferences
//   fun cleanupExpired()
//   fun restartDisappearingTicker()
//   fun sendLocalFile(file: File, type: MessageType)
//   fun sortedForDisplay(list: List<DecryptedMessage>): List<DecryptedMessage>
//   fun onCancelAction()
@HiltViewModel
class ChatViewModel @Inject constructor(
    private val messageRepository: MessageRepository,
    private val groupRepository: GroupRepositoryImpl,
    private val secureKeyStorage: SecureKeyStorage,
    private val strings: StringProvider,
    private val audioRecorder: MediaFileStore,
) : ViewModel() {

    private val _messages = MutableStateFlow<List<DecryptedMessage>>(emptyList())
    private val _currentUserId = MutableStateFlow<String?>(null)
    private val _isRecording = MutableStateFlow(false)
    private val _replyingTo = MutableStateFlow<DecryptedMessage?>(null)
    private val _editingMessage = MutableStateFlow<DecryptedMessage?>(null)
    private val _disappearingSeconds = MutableStateFlow<Long?>(null)
    private val _errorMessage = MutableStateFlow<String?>(null)
    private val _peerKeyChangedWarning = MutableStateFlow(false)

    private var chatId: String = ""
    private var userId: String = ""
    private var currentRecordingFile: File? = null
    private var lastBlockedContent: String? = null

    private companion object

    sealed class GroupOperationResult {
        data object Success : GroupOperationResult()
        data class Error(val message: String) : GroupOperationResult()
    }

    fun sendMessage(content: String) {
        if (isGroupChat) {
            viewModelScope.launch {
                // Group sends ignore edit and reply state, and failures are swallowed;
                // onCancelAction runs either way.
                runCatching { groupRepository.sendMessage(groupGid, content) }
                onCancelAction()
            }
            return
        }

        viewModelScope.launch {
            val editing = _editingMessage.value
            if (editing != null) {
                // On failure the local list is left unchanged; on success only the message with
                // the edited id is updated.
                messageRepository.editMessage(editing.id, content)
                    .onSuccess {
                        _messages.value = _messages.value.map { msg ->
                            if (msg.id == editing.id) msg.copy(content = content, isEdited = true) else msg
                        }
                        onCancelAction()
                    }
            } else {
                // Recover a blank recipient id from the chatId: take the first non-blank
                // part that is not the current user.
                if (userId.isBlank() && chatId.contains(":")) {
                    // A null or blank in-memory id falls back to the stored user id.
                    val me = _currentUserId.value?.takeIf { it.isNotBlank() }
                        ?: secureKeyStorage.userId.orEmpty()
                    // Parts are trimmed before comparing: " u1 : u2 " with me = "u1" gives "u2".
                    // If no part qualifies, userId stays blank.
                    chatId.split(":").map { it.trim() }
                        .firstOrNull { it.isNotBlank() && it != me }
                        ?.let { recovered ->
                            userId = recovered
                        }
                }
                val request = SendMessageRequest(
                    recipientId = userId,
                    content = content,
                    type = MessageType.TEXT,
                    chatId = chatId.takeIf { it.isNotEmpty() && !it.startsWith("new_") },
                    replyToId = _replyingTo.value?.id
                )
                messageRepository.sendMessage(request)
                    .onSuccess { message ->
                        // A reply shows the local user as "You" next to the quoted content.
                        val displayMessage = if (_replyingTo.value != null) {
                            message.copy(
                                senderName = "You",
                                replyToContent = _replyingTo.value?.content,
                            )
                        } else {
                            message
                        }
                        // The new message is prepended, but sortedForDisplay decides its final
                        // position.
                        _messages.value = sortedForDisplay(listOf(displayMessage) + _messages.value)
                        onCancelAction()
                    }
                    .onFailure { error ->
                        if (error is PeerKeyChangedException) {
                            // The blocked text is kept and only the key-change warning is raised;
                            // no send error is shown in this case.
                            lastBlockedContent = content
                            _peerKeyChangedWarning.value = true
                        } else {
                            _errorMessage.value = strings.format(R.string.err_failed_send)
                        }
                    }
            }
        }
    }

    private var lastTypingSent = false
    private var lastTypingSentAt = 0L
    fun sendTypingStatus(isTyping: Boolean) {
        // Throttle: skip the signal if it is identical to the last one sent, and
        // re-signal an ongoing typing session at most once every 3 seconds.
        val now = SystemClock.elapsedRealtime()
        // Repeated "false" is always dropped. Repeated "true" passes only once 3000 ms have
        // elapsed: last sent at 1000 ms, a call at 2500 ms is dropped and one at 4100 ms is sent.
        if (isTyping == lastTypingSent && (!isTyping || now - lastTypingSentAt < 3_000)) return
        lastTypingSent = isTyping
        lastTypingSentAt = now
        messageRepository.sendTypingStatus(userId, isTyping)
    }

    fun setDisappearing(seconds: Long) {
        _disappearingSeconds.value = seconds
        val p = timerPrefs
        // The timer is saved under the chatId key and applied locally before the peer is told, so
        // local expiry does not wait on the network.
        p.edit().putLong(chatId, seconds).apply()
        cleanupExpired()
        restartDisappearingTicker()
        viewModelScope.launch {
            messageRepository.sendDisappearingTimer(userId, chatId, seconds)
        }
    }

    fun startRecording(context: Context) {
        try {
            val audioFile = File(context.cacheDir, "voice_rec_${System.currentTimeMillis()}.m4a")
            // The file is stored before start so stopRecording can find it.
            currentRecordingFile = audioFile

            audioRecorder.start(audioFile)
            _isRecording.value = true
        } catch (e: Exception) {
            _isRecording.value = false
        }
    }

    fun stopRecording() {
        try {
            audioRecorder.stop()
            _isRecording.value = false

            val file = currentRecordingFile
            if (file != null) {
                // Only a non-empty recording is sent.
                if (file.exists() && file.length() > 0) {
                    sendLocalFile(file, MessageType.AUDIO)
                }
            }
            // Cleared whether or not the file was sent; an exception above skips this line.
            currentRecordingFile = null
        } catch (e: Exception) {
            _isRecording.value = false
        }
    }

}
