package com.tortara.app.ui.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import audio.AudioRecorder
import audio.AudioRecorderImpl
import com.tortara.app.R
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.model.MessageType
import com.tortara.app.domain.repository.IdentityRepository
import com.tortara.app.domain.repository.MessageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.media.StringProvider
import app.media.StringResources
import java.io.File
import javax.inject.Inject

@HiltViewModel
class ChatViewModel @Inject constructor(
    private val messageRepository: MessageRepository,
    private val groupRepository: GroupRepositoryImpl,
    private val identityRepository: IdentityRepository,
    private val audioRecorder: AudioRecorder,
    private val strings: StringProvider,
    @ApplicationContext private val appContext: Context
) : ViewModel() {

    private val _messages = MutableStateFlow<List<DecryptedMessage>>(emptyList())
    /**
     * Zero means disappearing messages are off.
     */
    private val _disappearingSeconds = MutableStateFlow(0L)
    private val _peerKeyChangedWarning = MutableStateFlow(false)

    private val _isRecording = MutableStateFlow(false)

    private var currentRecordingFile: File? = null
    private var recordingSeconds = 0
    private var lastBlockedContent: String? = null

    private lateinit var chatId: String
    private lateinit var userId: String

    // Per-chat timer settings.
    private val timerPrefs: SharedPreferences by lazy {
        appContext.getSharedPreferences("typex_chat_timers", Context.MODE_PRIVATE)
    }

    /**
     * Deletes the locally cached media files of a message (voice note or
     * attachment) and forgets its downloaded path.
     */
    private fun purgeCachedMediaFor(messageId: String) {
        // Listing and each delete fail independently, so one bad file does not stop the rest.
        runCatching {
            mediaCacheDir(appContext).listFiles()
                ?.filter { it.name == "voice_$messageId.m4a" || it.name.startsWith("file_$messageId") }
                ?.forEach { runCatching { it.delete() } }
        }
        // The downloaded path is forgotten even when a file could not be deleted.
        _downloadedFiles.value = _downloadedFiles.value - messageId
    }

    // ── Disappearing messages ────────────────────────────────────────
    // Expiry is handled locally by a periodic ticker.
    private var disappearingTickJob: Job? = null

    private fun restartDisappearingTicker() {
        // Cancel any previous ticker first so that changing the timer never leaves two loops
        // running.
        disappearingTickJob?.cancel()
        val secs = _disappearingSeconds.value
        // Zero or a negative value turns expiry off, so no ticker runs.
        if (secs <= 0L) return
        // Tick ~12x per TTL window, but never faster than every 5s and
        // never slower than once a minute.
        val intervalMs = (secs * 1000L / 12).coerceIn(5_000L, 60_000L)
        // With a 30s window, 30000 / 12 = 2500ms is raised to 5000ms. A one-hour window gives
        // 300000ms, which is capped at 60000ms.
        disappearingTickJob = viewModelScope.launch {
            while (isActive) {
                delay(intervalMs)
                val nowMs = System.currentTimeMillis()
                val kept = _messages.value.filter { msg ->
                    val ds = msg.disappearingSeconds
                    // Keep anything without a resolved window, or still inside it.
                    ds <= 0 || nowMs - msg.timestamp < ds * 1000L
                }
                // Nothing is written back unless at least one message expired, which avoids a
                // needless emission every tick.
                if (kept.size != _messages.value.size) {
                    // Purge cached media for every message that just expired.
                    _messages.value.forEach { msg ->
                        val ds = msg.disappearingSeconds
                        // This is the exact negation of the keep test above, so media is purged
                        // for precisely the messages being dropped.
                        if (ds > 0 && nowMs - msg.timestamp >= ds * 1000L) {
                            purgeCachedMediaFor(msg.id)
                        }
                    }
                    _messages.value = kept
                }
            }
        }
    }

    // ── File transfer state ──────────────────────────────────────────
    private val _isUploading = MutableStateFlow(false)
    private val _uploadFileName = MutableStateFlow<String?>(null)
    private val _errorMessage = MutableStateFlow<String?>(null)
    private val _downloadedFiles = MutableStateFlow<Map<String, String>>(emptyMap()) // messageId -> localPath
    // Result of the last group operation, kept until cleared.
    private val _groupOperationResult = MutableStateFlow<String?>(null)

    private val _chatPreferences = MutableStateFlow<Map<String, ChatPreferences>>(emptyMap())

    private fun sendLocalFile(file: File, type: MessageType) {
        if (isGroupChat()) {
            viewModelScope.launch {
                _isUploading.value = true
                _uploadFileName.value = file.name
                // Failures are caught, so the upload flags below are reset on both success and
                // failure.
                runCatching {
                    groupRepository.sendFile(getGroupGid(), file.absolutePath, type)
                }.onFailure {
                    _errorMessage.value = (strings as StringResources).getString(R.string.msg_send_failed)
                }
                _isUploading.value = false
                _uploadFileName.value = null
            }
            return
        }
        viewModelScope.launch {
            sendLocalFileToChat(file, type)
        }
    }

    /**
     * Newest first, with duplicate ids collapsed.
     */
    private fun sortedForDisplay(messages: List<DecryptedMessage>): List<DecryptedMessage> {
        return messages
            .distinctBy { it.id }
            .sortedWith(
                compareByDescending<DecryptedMessage> { it.timestamp }
                    .thenByDescending { it.id }
            )
    }

    fun acceptNewPeerKeyAndResend() {
        viewModelScope.launch {
            messageRepository.acceptPeerKeyChange(userId)
            _peerKeyChangedWarning.value = false
            // The held content is resent only after the new key is accepted and the warning is
            // cleared.
            lastBlockedContent?.let { sendMessage(it) }
            lastBlockedContent = null
        }
    }

    fun cancelRecording() {
        try {
            (audioRecorder as AudioRecorderImpl).cancel()
            _isRecording.value = false
            currentRecordingFile?.delete()
            currentRecordingFile = null
        } catch (e: Exception) {
        }
    }

    fun clearError() {
        _errorMessage.value = null
    }

    fun clearGroupOperationResult() {
        _groupOperationResult.value = null
    }

    fun deleteForEveryone(messageId: String) {
        viewModelScope.launch {
            // The message is removed locally and its media purged before the repository call, so
            // it disappears from view at once.
            _messages.value = _messages.value.filter { it.id != messageId }
            purgeCachedMediaFor(messageId)
            if (isGroupChat()) {
                groupRepository.deleteForEveryone(getGroupGid(), messageId)
            } else {
                messageRepository.deleteForEveryone(messageId, userId, chatId)
            }
        }
    }

    fun deleteForMe(messageId: String) {
        viewModelScope.launch {
            _messages.value = _messages.value.filter { it.id != messageId }
            purgeCachedMediaFor(messageId)
            if (isGroupChat()) {
                groupRepository.deleteForMe(getGroupGid(), messageId)
            } else {
                messageRepository.deleteMessageLocal(messageId)
            }
        }
    }

    fun deleteMessage(messageId: String) {
        viewModelScope.launch {
            _messages.value = _messages.value.filter { it.id != messageId }
            purgeCachedMediaFor(messageId)
            messageRepository.deleteMessage(messageId)
        }
    }

}
