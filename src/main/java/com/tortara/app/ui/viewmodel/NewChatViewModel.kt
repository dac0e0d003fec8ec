/*
 * Backs the new-chat screen by exposing the cached user list, server search results, one shared
 * loading flag and an address-lookup error, and by turning user actions into repository calls.
 * Each action runs in viewModelScope and reports its outcome through a callback supplied by the
 * caller. The address entry points either join a group by invite handle or resolve a user. Contact
 * requests that succeed are recorded in the outgoing-requests store, whose pending set is exposed
 * here.
 */
package com.tortara.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tortara.app.data.OutgoingRequestsStore
import com.tortara.app.data.remote.api.UserApi
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.domain.model.User
import com.tortara.app.domain.repository.ChatRepository
import com.tortara.app.domain.repository.MessageRepository
import com.tortara.app.domain.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class NewChatViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val chatRepository: ChatRepository,
    private val userApi: UserApi,
    private val outgoingRequests: OutgoingRequestsStore,
    private val groupRepository: GroupRepositoryImpl,
    private val messageRepository: MessageRepository
) : ViewModel() {

    val pendingRequests = outgoingRequests.pending

    /**
     * Starts as an empty list and keeps collecting the repository flow for 5 seconds after the
     * last subscriber leaves, so a quick configuration change does not restart it.
     */
    val users: StateFlow<List<User>> = userRepository.getUsers()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * loadUsers only writes _isLoading, which is declared above this block; properties declared
     * below it are initialized after init runs.
     */
    init {
        loadUsers()
    }

    private val _addByAddressError = MutableStateFlow<String?>(null)
    val addByAddressError: StateFlow<String?> = _addByAddressError.asStateFlow()

    fun clearAddByAddressError() { _addByAddressError.value = null }

    private fun loadUsers() {
        viewModelScope.launch {
            // This one flag is also written by search and the address actions, so it holds the
            // last value written rather than counting running jobs.
            _isLoading.value = true
            userRepository.fetchUsers()
            _isLoading.value = false
        }
    }

    /**
     * Reads only the first emission of getChats. If no match is found, it calls getOrCreateChat.
     * If that fails, the caller still gets an id of the form "new_" plus the user id, for example
     * "new_42" for user 42.
     */
    fun createChat(userId: String, onChatCreated: (String) -> Unit) {
        viewModelScope.launch {
            // Check if chat already exists
            val existingChat = chatRepository.getChats().first().find {
                // A chat matches if either participant field or the resolved other user's id
                // equals userId.
                it.participant1 == userId || it.participant2 == userId || it.otherUser?.id == userId
            }

            if (existingChat != null) {
                onChatCreated(existingChat.id)
            } else {
                // Create new chat
                val result = chatRepository.getOrCreateChat(userId)
                result.getOrNull()?.let { chat ->
                    onChatCreated(chat.id)
                } ?: run {
                    onChatCreated("new_$userId")
                }
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread, and any exception from the preview becomes null.
     */
    fun groupInvitePreview(handle: String): GroupRepositoryImpl.GroupInvitePreview? =
        runCatching { groupRepository.previewInviteHandle(handle) }.getOrNull()

    fun openChatByQuantAddress(address: String, onChatCreated: (String, String) -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            _addByAddressError.value = null
            val result = userRepository.getUserByQuantAddress(address.trim())
            // createChat launches its own coroutine, so onChatCreated usually runs after this
            // coroutine has already cleared the loading flag.
            result.onSuccess { user ->
                createChat(user.id) { chatId -> onChatCreated(chatId, user.id) }
            }
            // Uses "Address not found" when the exception carries no message.
            result.onFailure { e ->
                _addByAddressError.value = e.message ?: "Address not found"
            }
            _isLoading.value = false
        }
    }

    fun requestJoinGroup(handle: String, onSent: (Boolean) -> Unit) {
        viewModelScope.launch {
            // An exception is reported as false, the same as a refusal.
            val ok = runCatching { groupRepository.requestJoinByHandle(handle.trim()) }
                .getOrDefault(false)
            onSent(ok)
        }
    }

    private val _searchResults = MutableStateFlow<List<User>>(emptyList())
    val searchResults: StateFlow<List<User>> = _searchResults.asStateFlow()

    fun search(query: String) {
        val q = query.trim()
        viewModelScope.launch {
            // A blank query clears the results without touching the loading flag.
            if (q.isBlank()) {
                _searchResults.value = emptyList()
                return@launch
            }
            _isLoading.value = true
            userRepository.searchUsers(q).onSuccess { hits ->
                _searchResults.value = hits
            }.onFailure {
                // A failed search empties the list so hits from an earlier query don't remain.
                _searchResults.value = emptyList()
            }
            _isLoading.value = false
        }
    }

    /**
     * Sends a contact request. Reports true when the request succeeded; only
     * then is it recorded in [OutgoingRequestsStore].
     */
    fun sendContactRequest(userId: String, onSent: (Boolean) -> Unit) {
        viewModelScope.launch {
            val ok = runCatching { messageRepository.sendContactRequest(userId) }
                .getOrDefault(false)
            // Only a successful request is marked pending.
            if (ok) outgoingRequests.markPending(userId)
            onSent(ok)
        }
    }

    /**
     * If [address] starts with the group invite prefix, requests to join the
     * group. Otherwise resolves the address to a user and sends a contact request.
     */
    fun sendContactRequestByAddress(address: String, onSent: (Boolean) -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            _addByAddressError.value = null
            // The check and the join both use the trimmed address. A group join is never marked
            // pending.
            if (address.trim().startsWith("grpinv")) {
                val ok = runCatching { groupRepository.requestJoinByHandle(address.trim()) }
                    .getOrDefault(false)
                _isLoading.value = false
                onSent(ok)
                return@launch
            }
            // Resolve the address to a user, then send a contact request
            val user = userRepository.resolveAddress(address).getOrNull()
            if (user == null) {
                _isLoading.value = false
                onSent(false)
                return@launch
            }
            val ok = runCatching { messageRepository.sendContactRequest(user.id) }
                .getOrDefault(false)
            if (ok) outgoingRequests.markPending(user.id)
            _isLoading.value = false
            onSent(ok)
        }
    }
}
