package com.tortara.app.ui.viewmodel

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.media.StringProvider
import app.media.StringResources
import app.tor.TorManager
import com.tortara.app.data.AppSettings
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.repository.MessageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Objects
import javax.inject.Inject

@HiltViewModel
class ChatViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val messageRepository: MessageRepository,
    private val appSettings: AppSettings,
    private val torManager: TorManager,
    private val groupRepository: GroupRepositoryImpl,
    private val playbackManager: AudioPlaybackManager,
    private val strings: StringProvider
) : ViewModel() {

    val playerState = playbackManager.state

    val torConnecting = torManager.isConnecting

    /**
     * Reads 0 until the settings flow emits. The upstream is kept for 5 s after the last
     * subscriber leaves, so a quick resubscribe does not restart it.
     */
    val disappearingSeconds: StateFlow<Int> = appSettings.disappearingSecondsFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    // Reply state
    private val _replyingTo = MutableStateFlow<DecryptedMessage?>(null)
    /** Сообщение, на которое отвечаем (UI показывает превью над полем ввода). */
    val replyingTo: StateFlow<DecryptedMessage?> = _replyingTo

    // Edit state: сообщение, которое редактируем (null — режим отправки нового).
    private val _editingMessage = MutableStateFlow<DecryptedMessage?>(null)
    val editingMessage: StateFlow<DecryptedMessage?> = _editingMessage

    private val _messages = MutableStateFlow<List<DecryptedMessage>>(emptyList())
    val messages: StateFlow<List<DecryptedMessage>> = _messages

    private val _otherUser = MutableStateFlow<com.tortara.app.domain.model.User?>(null)
    val otherUser: StateFlow<com.tortara.app.domain.model.User?> = _otherUser

    private val _chat = MutableStateFlow<com.tortara.app.domain.model.Chat?>(null)
    val chat: StateFlow<com.tortara.app.domain.model.Chat?> = _chat

    private val _groupMembers = MutableStateFlow<List<GroupMemberItem>>(emptyList())
    val groupMembers: StateFlow<List<GroupMemberItem>> = _groupMembers

    private val _isTyping = MutableStateFlow(false)
    val isTyping: StateFlow<Boolean> = _isTyping

    // Флаг для отображения предупреждения о смене ключа шифрования
    private val _peerKeyChangedWarning = MutableStateFlow(false)
    val peerKeyChangedWarning: StateFlow<Boolean> = _peerKeyChangedWarning

    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _currentUserId = MutableStateFlow<String?>(null)
    val currentUserId: StateFlow<String?> = _currentUserId

    // Group settings
    private val _isGroupAdmin = MutableStateFlow(false)
    val isGroupAdmin: StateFlow<Boolean> = _isGroupAdmin

    private val _groupOperationResult = MutableStateFlow<String?>(null)
    val groupOperationResult: StateFlow<String?> = _groupOperationResult

    private val _isRecording = MutableStateFlow(false)
    val isRecording: StateFlow<Boolean> = _isRecording

    /**
     * Taken from the saved-state key "userId". It is null when that argument is absent.
     */
    var userId: String? = savedStateHandle.get<String>("userId")

    private val _downloadingMessages = MutableStateFlow<Set<String>>(emptySet())
    val downloadingMessages: StateFlow<Set<String>> = _downloadingMessages
    /** «Загрузка файла» (upload) */
    private val _isUploading = MutableStateFlow(false)
    val isUploading: StateFlow<Boolean> = _isUploading
    private val _uploadFileName = MutableStateFlow<String?>(null)
    val uploadFileName: StateFlow<String?> = _uploadFileName
    /** Ошибка, которую нужно показать пользователю */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage
    private val _downloadedFiles = MutableStateFlow<Map<String, File>>(emptyMap())
    /** Скачанные файлы для отображения (messageId -> File) */
    val downloadedFiles: StateFlow<Map<String, File>> = _downloadedFiles

    // Auto-download media setting
    val autoDownloadMedia: Boolean
        get() = appSettings.store.getBoolean("auto_download_media", true)

    fun downloadFileForDisplay(context: android.content.Context, message: DecryptedMessage) {
        mask(message.id)
        mask(message.fileId)
        Objects.toString(message.type)
        // A message without fileId has nothing to download.
        val fileId = message.fileId ?: return
        // Both this map and the in-progress set are keyed by message id, not by fileId.
        if (_downloadedFiles.value.containsKey(message.id)) {
            return
        }
        // Предотвращаем множественные загрузки одного файла
        if (_downloadingMessages.value.contains(message.id)) {
            return
        }
        // A file already on disk is reused without waiting for Tor or touching the network.
        val cachedFile = getCachedFile(context, message)
        if (cachedFile.exists()) {
            _downloadedFiles.value = _downloadedFiles.value + (message.id to cachedFile)
            return
        }
        viewModelScope.launch {
            // Every exit below must remove message.id from this set again, otherwise the check
            // above blocks any later download of this message.
            _downloadingMessages.value = _downloadingMessages.value + message.id
            // Waits up to 45000 ms (45 s) for Tor. On timeout the id is released and an error
            // string is shown instead of attempting the download.
            if (!torManager.waitForTor(45000L)) {
                _downloadingMessages.value = _downloadingMessages.value - message.id
                _errorMessage.value = (strings as StringResources).getString(2131755292)
                return@launch
            }
            if (!isGroupChat()) {
                messageRepository.downloadFile(fileId)
                    .onSuccess { result ->
                        val fileBytes = result.fileBytes
                        try {
                            BufferedOutputStream(FileOutputStream(cachedFile), 8192).use { it.write(fileBytes) }
                            // The map entry is added only after the write returns without
                            // throwing. If saving throws, the message is simply not shown.
                            _downloadedFiles.value = _downloadedFiles.value + (message.id to cachedFile)
                        } catch (e: Exception) {
                            // Файл не удалось сохранить — он просто не будет показан
                        }
                        // Runs after both a successful and a failed save, so the id is released
                        // either way.
                        _downloadingMessages.value = _downloadingMessages.value - message.id
                    }
                    .onFailure {
                        _downloadingMessages.value = _downloadingMessages.value - message.id
                    }
            } else {
                // Group files come from the group repository, where null means nothing was
                // fetched. The id is still released below.
                val fileBytes: ByteArray? = groupRepository.downloadGroupFile(fileId)
                if (fileBytes != null) {
                    runCatching {
                        BufferedOutputStream(FileOutputStream(cachedFile), 8192).use { it.write(fileBytes) }
                        _downloadedFiles.value = _downloadedFiles.value + (message.id to cachedFile)
                    }
                }
                _downloadingMessages.value = _downloadingMessages.value - message.id
            }
        }
    }

    fun forwardMessage(messageId: String, targetUserId: String) {
        viewModelScope.launch {
            val result = messageRepository.forwardMessage(messageId, targetUserId)
            if (result.isSuccess) {
                val newMsg = result.getOrThrow()
                // The forwarded message is added locally only when the target is the user of this
                // open chat. A forward to anyone else changes nothing here.
                if (targetUserId == userId) {
                    // The new message is prepended, but its final position comes from
                    // sortedForDisplay, not from the prepend.
                    _messages.value = sortedForDisplay(listOf(newMsg) + _messages.value as List<DecryptedMessage>)
                }
            }
        }
    }

}
