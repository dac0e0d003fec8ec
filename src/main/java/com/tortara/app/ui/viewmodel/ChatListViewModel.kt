/*
 * Builds the chat list screen's state by merging the server chat stream with locally stored
 * groups, then sorting and search-filtering the result. Each derived flow is shared with
 * `stateIn(WhileSubscribed(5000))`, so upstream collection stops five seconds after the last
 * collector leaves and restarts on the next one. `init` reads the stored user id and starts a
 * fetch. The action methods launch repository calls in `viewModelScope` and do not touch the list
 * directly.
 */
package com.tortara.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.domain.model.Chat
import com.tortara.app.domain.model.ChatType
import com.tortara.app.domain.repository.ChatRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant

@HiltViewModel
class ChatListViewModel @Inject constructor(
    private val chatRepository: ChatRepository,
    private val secureKeyStorage: SecureKeyStorage,
    private val groupRepository: GroupRepositoryImpl,
) : ViewModel() {

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * Holds an empty list until the repository's flow first emits, so the UI never sees null.
     */
    private val allChats: StateFlow<List<Chat>> = chatRepository.getChats()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Local groups as chat entries, keyed "grp:<gid>" so that server rows
    // with the same id can be merged into them below.
    private val groupChats: StateFlow<List<Chat>> = groupRepository
        .observeGroups()
        .map { groups ->
            groups.map { g ->
                Chat(
                    id = "grp:${g.gid}",
                    type = ChatType.GROUP,
                    name = g.name,
                    avatar = g.avatar,
                    lastMessageAt = Instant.fromEpochMilliseconds(g.updatedAtMs),
                    createdAt = Instant.fromEpochMilliseconds(g.createdAtMs),
                )
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Recomputes whenever any of the three sources emits, including on every change to the search
     * query.
     */
    val chats: StateFlow<List<Chat>> = combine(allChats, groupChats, _searchQuery) { list, groupTemplates, query ->
        // Server-side GROUP chats are dropped; groups come from the local table.
        val nonGroupServerChats = list.filter { it.type != ChatType.GROUP }
        // Decorate each local group card with the last-message preview,
        // unread count and pin state of the server chat with the same id.
        val serverById = list.associateBy { it.id }
        val enrichedGroups = groupTemplates.map { t ->
            val server = serverById[t.id]
            // A match needs a server chat id that is exactly "grp:<gid>". Server GROUP rows are
            // dropped above, so a group that exists only on the server never appears.
            if (server != null) {
                // `lastMessage` and `lastMessageAt` fall back to the local values when the
                // server's are null. The other fields are always taken from the server row, even
                // when it carries zero or false.
                t.copy(
                    lastMessage = server.lastMessage ?: t.lastMessage,
                    lastMessageAt = server.lastMessageAt ?: t.lastMessageAt,
                    lastMessageType = server.lastMessageType,
                    lastMessageSenderId = server.lastMessageSenderId,
                    lastMessageIsRead = server.lastMessageIsRead,
                    unreadCount = server.unreadCount,
                    isPinned = server.isPinned,
                )
            } else t
        }
        // Descending on a Boolean puts pinned chats first. Within each half, newer comes first,
        // using `createdAt` when there is no last message. For example, a pinned chat from last
        // week ranks above an unpinned one from today.
        val combined = (enrichedGroups + nonGroupServerChats).sortedWith(
            compareByDescending<Chat> { it.isPinned }
                .thenByDescending { (it.lastMessageAt ?: it.createdAt) },
        )
        // A query of only spaces counts as blank and returns everything. Otherwise the trimmed
        // query is matched case-insensitively, so " ann " matches the name "Joanna". Null fields
        // are skipped by the `== true` check.
        if (query.isBlank()) combined
        else combined.filter { chat ->
            listOf(
                chat.name,
                chat.otherUser?.displayName,
                chat.otherUser?.nickname,
                chat.otherUser?.username,
                chat.otherUser?.firstName,
                chat.otherUser?.lastName,
                chat.lastMessage,
            ).any { value -> value?.contains(query.trim(), ignoreCase = true) == true }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _currentUserId = MutableStateFlow("")
    val currentUserId: StateFlow<String> = _currentUserId.asStateFlow()

    init {
        // Falls back to an empty string when no user id is stored.
        _currentUserId.value = secureKeyStorage.getUserId() ?: ""
        loadChats()
    }

    fun loadChats() {
        viewModelScope.launch {
            // The result of `fetchChats` is not used here; the list on screen is still read from
            // `allChats`.
            _isLoading.value = true
            chatRepository.fetchChats()
            _isLoading.value = false
        }
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun deleteChat(chatId: String) {
        viewModelScope.launch {
            chatRepository.deleteChat(chatId)
        }
    }

    /** Leaves the group of a "grp:<gid>" chat; a failure is ignored. */
    fun leaveGroup(chatId: String) {
        viewModelScope.launch {
            // `removePrefix` leaves an id without "grp:" unchanged, and that value is passed on as
            // is.
            runCatching { groupRepository.leaveGroup(chatId.removePrefix("grp:")) }
        }
    }

    fun togglePin(chatId: String) {
        viewModelScope.launch {
            chatRepository.togglePinChat(chatId)
        }
    }

    /** Returns null when the handle can't be parsed. */
    fun groupInvitePreview(handle: String): GroupRepositoryImpl.GroupInvitePreview? =
        runCatching { groupRepository.previewInviteHandle(handle) }.getOrNull()

    fun requestJoinGroup(handle: String, onSent: (Boolean) -> Unit) {
        viewModelScope.launch {
            // A thrown exception and a false result both report false. The callback runs in
            // `viewModelScope`, which dispatches on the main thread.
            val sent = runCatching { groupRepository.requestJoinByHandle(handle.trim()) }.getOrDefault(false)
            onSent(sent)
        }
    }
}
