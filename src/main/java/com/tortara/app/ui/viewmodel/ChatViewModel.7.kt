package com.tortara.app.ui.viewmodel

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.media.StringProvider
import com.tortara.app.R
import com.tortara.app.domain.model.Chat
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.model.User
import com.tortara.app.domain.repository.ChatRepository
import com.tortara.app.domain.repository.MessageRepository
import com.tortara.app.domain.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ChatViewModel @Inject constructor(
    private val messageRepository: MessageRepository,
    private val chatRepository:    ChatRepository,
    private val userRepository:    UserRepository,
    private val mediaRepository:   MediaRepository,
    private val strings:           StringProvider,
    private val metadataManager:   MetadataManager,
    private val p2pManager:        P2PManager,
    private val sessionManager:    com.tortara.app.core.crypto.SessionManager,
    private val stories:           com.tortara.app.data.repository.StoryRepositoryImpl
) : ViewModel() {

    private val _messages = MutableStateFlow<List<DecryptedMessage>>(emptyList())
    private val _chat = MutableStateFlow<Chat?>(null)
    val chat: StateFlow<Chat?> = _chat.asStateFlow()
    
    private val _groupMembers = MutableStateFlow<List<User>>(emptyList())

    private val _replyingTo = MutableStateFlow<DecryptedMessage?>(null)
    private val _editingMessage = MutableStateFlow<DecryptedMessage?>(null)

    private var chatId: String? = null

    private val _errorMessage = MutableStateFlow<String?>(null)
    private val _downloadedFiles = MutableStateFlow<Map<String, File>>(emptyMap())

    fun loadChatInfo(chatId: String) {
        this.chatId = chatId
        viewModelScope.launch {
            // If the chat can't be loaded, the state stays unchanged, but chatId has already been
            // stored.
            val chat = chatRepository.getChatById(chatId).getOrNull() ?: return@launch
            _chat.value = chat
            
            // Initial cache hit
            val members = chat.memberIds.map { id ->
                userRepository.getCachedUserById(id) ?: resolveUser(id)
            }
            // The cached pass gives the screen a member list right away. The fresh pass below then
            // replaces it. Both lists follow the order and length of memberIds.
            _groupMembers.value = members
            
            // Fetch fresh
            val fresh = chat.memberIds.map { id ->
                userRepository.getUserById(id).getOrNull() ?: userRepository.getCachedUserById(id) ?: resolveUser(id)
            }
            _groupMembers.value = fresh
        }
    }
    
    fun onCancelAction() {
        _replyingTo.value = null
        _editingMessage.value = null
    }


    /**
     * Replying and editing are exclusive, so setting one clears the other.
     */
    fun onReply(message: DecryptedMessage) {
        _replyingTo.value = message
        _editingMessage.value = null
    }

    fun onEdit(message: DecryptedMessage) {
        _editingMessage.value = message
        _replyingTo.value = null
    }

    /**
     * Resolves a userId to a chat (creates one if needed) and passes it to [onReady].
     */
    fun openChatWith(userId: String, onReady: (chatId: String, displayName: String) -> Unit) {
        viewModelScope.launch {
            // The callback runs on failure too, with an empty chat id and the user id as the name,
            // so callers must handle an empty id.
            chatRepository.getOrCreateChat(userId).onSuccess { chat ->
                onReady(chat.id, userId)
            }.onFailure {
                // Pass uid as the display name
                onReady("", userId)
            }
        }
    }

    fun openFile(context: android.content.Context, message: DecryptedMessage) {
        // Only files already downloaded can be opened. Otherwise this returns silently.
        val file = _downloadedFiles.value[message.id] ?: return
        try {
            // This authority must match the declared FileProvider. A mismatch throws, and the
            // outer catch turns that into the error message.
            val uri = androidx.core.content.FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )

            val mimeType = message.mimeType ?: when (message.type) {
                com.tortara.app.domain.model.MessageType.IMAGE    -> "image/*"
                com.tortara.app.domain.model.MessageType.VIDEO    -> "video/*"
                com.tortara.app.domain.model.MessageType.AUDIO    -> "audio/*"
                else -> "*/*"
            }

            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, mimeType)
                // Without the read grant, the receiving app cannot open the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Needed because the context may not be an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            try {
                context.startActivity(intent)
            } catch (notFound: android.content.ActivityNotFoundException) {
                // No activity found for this type — just try to show a chooser
                context.startActivity(
                    Intent.createChooser(intent, "Open with")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        } catch (e: Exception) {
            _errorMessage.value = strings.format(R.string.err_no_app_for_file)
        }
    }
    fun pinMessage(messageId: String, isPinned: Boolean) {
        viewModelScope.launch {
            // The local list changes only after the repository call succeeds.
            messageRepository.pinMessage(messageId, isPinned).onSuccess {
                _messages.value = _messages.value.map {
                    if (it.id == messageId) it.copy(isPinned = isPinned) else it
                }
            }
        }
    }

}
