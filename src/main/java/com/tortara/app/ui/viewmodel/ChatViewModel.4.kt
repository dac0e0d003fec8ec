package com.tortara.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.repository.MessageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ChatViewModel @Inject constructor(
    private val messageRepository: MessageRepository,
    private val groupRepository: GroupRepositoryImpl,
) : ViewModel() {

    private val _messages = MutableStateFlow<List<DecryptedMessage>>(emptyList())
    private val _peerKeyChangedWarning = MutableStateFlow(false)
    private var lastBlockedContent: String? = null

    /**
     * Both must be assigned before a one-to-one delete runs, or reading them throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var chatId: String
    private lateinit var userId: String

    fun deleteSelectedForEveryone(ids: Collection<String>) {
        if (ids.isEmpty()) return
        // Deduplicates so each message is purged and deleted once, and membership checks in the
        // filter are fast.
        val set = ids.toSet()
        viewModelScope.launch {
            // Optimistic local hide — UI clears instantly.
            _messages.value = _messages.value.filterNot { it.id in set }
            for (id in set) {
                // Runs before the delete call, so cached media is removed even when that call
                // fails.
                purgeCachedMediaFor(id)
                // A failed delete must not stop the remaining ones.
                if (isGroupChat()) runCatching { groupRepository.deleteForEveryone(getGroupGid(), id) }
                else runCatching { messageRepository.deleteForEveryone(id, userId, chatId) }
            }
        }
    }

    fun deleteSelectedForMe(ids: Collection<String>) {
        if (ids.isEmpty()) return
        val set = ids.toSet()
        viewModelScope.launch {
            _messages.value = _messages.value.filterNot { it.id in set }
            for (id in set) {
                purgeCachedMediaFor(id)
                // Each call is wrapped separately so one failure doesn't stop the rest.
                if (isGroupChat()) runCatching { groupRepository.deleteForMe(getGroupGid(), id) }
                else runCatching { messageRepository.deleteMessageLocal(id) }
            }
        }
    }

    fun dismissPeerKeyWarning() {
        _peerKeyChangedWarning.value = false
        lastBlockedContent = null
    }

}
