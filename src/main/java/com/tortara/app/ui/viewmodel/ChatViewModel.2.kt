package com.tortara.app.ui.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import audio.AudioPlayer
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.model.MessageType
import com.tortara.app.domain.repository.ChatRepository
import com.tortara.app.domain.repository.MessageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ChatViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val messageRepository: MessageRepository,
    private val chatRepository: ChatRepository,
    private val secureKeyStorage: SecureKeyStorage,
    private val audioPlayer: AudioPlayer,
    private val groupRepository: GroupRepositoryImpl,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * Empty when no "chatId" argument is present, so isGroupChat() is then false.
     */
    private var chatId: String = savedStateHandle["chatId"] ?: ""

    private val _isLoading = MutableStateFlow(true)

    private val _currentUserId = MutableStateFlow("")

    private val _downloadingMessages = MutableStateFlow<Set<String>>(emptySet())

    private fun downloadAndPlay(context: Context, message: DecryptedMessage) {
        val fileId = message.fileId ?: return
        viewModelScope.launch {
            // Adding to a Set, so a repeated tap for the same message leaves one entry.
            _downloadingMessages.value = _downloadingMessages.value + message.id
            val result = messageRepository.downloadFile(fileId)
            // Only the first component of the downloaded result is written to the file.
            result.getOrNull()?.let { (data) ->
                try {
                    val file = getCachedAudioFile(context, message.id)
                    file.outputStream().buffered().use { it.write(data) }
                    // The flag is cleared before playback starts. The return below skips the
                    // second clear.
                    _downloadingMessages.value = _downloadingMessages.value - message.id
                    audioPlayer.play(file, message.id)
                    return@launch
                } catch (e: Exception) {
                    // Falls through to clear the downloading flag below.
                }
            }
            // Reached when the download fails or writing the file throws, so the message never
            // stays flagged as downloading.
            _downloadingMessages.value = _downloadingMessages.value - message.id
        }
    }

    private fun getCachedAudioFile(context: Context, messageId: String): File =
        File(mediaCacheDir(context), "voice_$messageId.m4a")

    private fun getCachedFile(context: Context, message: DecryptedMessage): File {
        val ext = when (message.type) {
            MessageType.IMAGE -> ".jpg"
            MessageType.VIDEO -> ".mp4"
            MessageType.AUDIO -> ".m4a"
            else -> getExtFromFileName(message.fileName)
        }
        return File(mediaCacheDir(context), "file_${message.id}$ext")
    }

    private fun getExtFromFileName(fileName: String?): String =
        fileName?.substringAfterLast('.', "")?.let { if (it.isNotEmpty()) ".$it" else "" } ?: ""

    private fun getGroupGid(): String {
        val id = chatId
        // An id without the "grp:" prefix is returned unchanged.
        return id.removePrefix("grp:")
    }

    private val timerPrefs: SharedPreferences by lazy {
        context.getSharedPreferences("typex_disappearing", Context.MODE_PRIVATE)
    }

    private fun guessExtensionFor(message: DecryptedMessage): String = when (message.type) {
        MessageType.IMAGE -> ".jpg"
        MessageType.VIDEO -> ".mp4"
        MessageType.AUDIO -> ".m4a"
        else -> ""
    }

    private fun isGroupChat(): Boolean = chatId.startsWith("grp:")

    private fun loadGroupChat() {
        val groupId = getGroupGid()

        _isLoading.value = false
        _currentUserId.value = secureKeyStorage.getUserId() ?: ""

        // Clear unread count; failures are ignored.
        viewModelScope.launch { runCatching { chatRepository.clearUnreadCount("grp:$groupId") } }

        // Refresh the group profile from the server; failures are ignored.
        viewModelScope.launch { runCatching { groupRepository.refreshMyProfile(groupId) } }

        // Chat header follows the local group as a chat.
        viewModelScope.launch {
            groupRepository.observeGroupAsChat(groupId).collect { chat ->
                _uiState.value = _uiState.value.copy(groupChat = chat)
            }
        }

        viewModelScope.launch {
            groupRepository.observeGroup(groupId).collect { group ->
                _uiState.value = _uiState.value.copy(members = emptyList())
            }
        }

        // Group messages -> UI, with disappear-timer filtering.
        viewModelScope.launch {
            groupRepository.observeMessagesAsDecrypted(groupId).collect { list ->
                val effectiveTtl = timerPrefs.getLong("timer_$chatId", 0L)
                // The cutoff is shifted 500 ms forward, so messages vanish slightly early. With a
                // TTL of 60000 and a clock of 1000000, only timestamps above 941500 stay.
                val nowFlag = System.currentTimeMillis() + 500
                val visible = if (effectiveTtl > 0) {
                    list.filter { msg -> msg.timestampEpochMs > nowFlag - effectiveTtl }
                } else list
                _uiState.value = _uiState.value.copy(messages = visible, error = null)
                // Mark incoming group messages as delivered on every emission.
                launch { runCatching { groupRepository.groupMessagesMarkDelivered(groupId) } }
            }
        }
    }

    /**
     * "abcdef" becomes "abcd…", and null or empty becomes "∅".
     */
    private fun mask(s: String?): String =
        if (s.isNullOrEmpty()) "\u2205" else s.take(4) + "\u2026"

    private fun mediaCacheDir(context: Context): File {
        val dir = File(context.cacheDir, "media")
        dir.mkdirs()
        return dir
    }
}
