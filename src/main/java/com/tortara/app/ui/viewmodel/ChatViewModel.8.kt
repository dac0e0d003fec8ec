package com.tortara.app.ui.viewmodel

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tortara.app.data.media.FileHandler
import com.tortara.app.data.media.MediaHandler
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.repository.AuthRepository
import com.tortara.app.domain.repository.MessageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.AudioPlayer
import app.media.StringProvider

@HiltViewModel
class ChatViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val messageRepository: MessageRepository,
    private val groupRepository: GroupRepositoryImpl,
    private val mediaHandler: MediaHandler,
    private val fileHandler: FileHandler,
    private val strings: StringProvider,
    private val audioPlayer: AudioPlayer
) : ViewModel() {

    private val _messages = MutableStateFlow<List<DecryptedMessage>>(emptyList())
    private val _errorMessage = MutableStateFlow<String?>(null)
    private val _downloadedFiles = MutableStateFlow<Map<String, File>>(emptyMap())

    val playerState = audioPlayer.state
    fun playAudio(context: Context, message: DecryptedMessage) {
        val state = playerState.value
        // A paused message with the same id is not "currently playing", so it takes the else
        // branch and is passed to play again rather than toggled.
        val isCurrentlyPlaying = state.messageId == message.id && state.isPlaying
        if (isCurrentlyPlaying) {
            // Pause current, or resume it if the player is no longer running
            audioPlayer.togglePlayPause()
        } else {
            // Play from the local cache, or download the audio first
            val cachedFile = getCachedAudioFile(context, message.id)
            if (cachedFile.exists()) {
                audioPlayer.play(cachedFile, message.id)
            } else {
                downloadAndPlay(context, message)
            }
        }
    }

    fun reportMessage(messageId: String, reason: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // Reporting is limited to group chats; in a direct chat the callback gets false
            // without any repository call.
            if (!isGroupChat()) {
                onResult(false)
                return@launch
            }
            // Any Throwable, not just Exception, is turned into false so the callback always
            // receives a result.
            val success = try {
                groupRepository.reportGroupMessage(messageId, reason)
            } catch (_: Throwable) {
                false
            }
            onResult(success)
        }
    }

    fun resendMessage(tempId: String) {
        // Resending applies only to direct chats; for a group chat this returns silently.
        if (isGroupChat()) return
        viewModelScope.launch {
            val result = messageRepository.resendMessage(tempId)
            // The message held under the temporary id is swapped for the server's copy, then the
            // list is re-sorted for display.
            result.getOrNull()?.let { serverMessage ->
                _messages.value = sortedForDisplay(
                    _messages.value
                        .map { msg ->
                            if (msg.id == tempId) {
                                serverMessage
                            } else {
                                msg
                            }
                        }
                )
            }
            // A Result holds either a value or an exception, so only one of these two blocks runs.
            result.exceptionOrNull()?.let {
                _errorMessage.value = strings.getString(2131755290)
            }
        }
    }

    fun seekAudio(position: Long) {
        audioPlayer.seekTo(position)
    }

    fun saveFileToDevice(context: Context, message: DecryptedMessage) {
        // Saving works only for files already downloaded and recorded under this message id.
        val file = _downloadedFiles.value[message.id]
        if (file == null) {
            Toast.makeText(context, strings.getString(2131755313), Toast.LENGTH_SHORT).show()
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // A missing or blank original filename falls back to the cached file's name before it
            // is sanitized.
            val suggestedName = fileHandler.sanitizeFileName(
                message.mediaMetadata?.originalFilename?.takeIf { it.isNotBlank() } ?: file.name
            )
            fileHandler.saveDecryptedFile(
                context = context,
                decryptedFile = file,
                originalFilename = suggestedName
            ).fold(
                onSuccess = {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, strings.mediaSavedToDevice, Toast.LENGTH_SHORT).show()
                    }
                },
                onFailure = {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, strings.getString(2131755313), Toast.LENGTH_SHORT).show()
                    }
                }
            )
        }
    }

    fun sendFile(context: Context, uri: Uri) {
        viewModelScope.launch {
            try {
                val metadata = mediaHandler.processMediaFile(context, uri).getOrThrow()
                val key = authRepository.deriveX3dhKey(myUserId, partnerId)
                    .getOrThrow()

                // Encrypt file directly to a temp file
                val encryptedFile = File(context.cacheDir, "upload_${UUID.randomUUID()}")
                key.encryptFile(metadata.processedFile, encryptedFile).getOrThrow()

                // Upload the encrypted file
                val remotePath = messageRepository.uploadEncryptedFile(encryptedFile)
                // The encrypted copy is needed only for the upload and is removed right after it.
                encryptedFile.delete()

                val sendResult = messageRepository.sendMessage(
                    recipientId = partnerId,
                    text = "",
                    isE2EE = true,
                    mediaPath = remotePath,
                    mediaSizeBytes = metadata.processedSizeBytes
                )
                sendResult.onFailure { error ->
                    _errorMessage.value = error.message ?: strings.sendFailed
                }
            } catch (e: Exception) {
                    _errorMessage.value = e.message ?: strings.sendFailed
                }
        }
    }
}
