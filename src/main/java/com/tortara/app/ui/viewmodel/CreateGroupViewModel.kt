/*
 * Backs a group-creation screen that shows either the user's contacts or remote search results,
 * tracks selected users, and creates a named group that it then invites them to. Contacts, the
 * query and the search results are combined into one users flow, which shows contacts when the
 * query is blank and search results otherwise. setSearchQuery fills the search results and the
 * loading flag, and createGroup also sets that flag. Both derived flows start empty and stop
 * collecting 5 seconds after their last subscriber leaves.
 */
package com.tortara.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.domain.model.User
import com.tortara.app.domain.repository.ContactRepository
import com.tortara.app.domain.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

@HiltViewModel
class CreateGroupViewModel @Inject constructor(
    private val contactRepository: ContactRepository,
    private val userRepository: UserRepository,
    private val secureKeyStorage: SecureKeyStorage,
    private val groupRepository: GroupRepositoryImpl
) : ViewModel() {

    /**
     * Read once at construction. Contacts whose userId equals it are dropped, and a contact
     * without a linked user becomes a bare User built from its id, display name and favorite flag.
     */
    private val myUserId: String = secureKeyStorage.userId ?: ""

    // Source A: Local contacts
    private val contacts: StateFlow<List<User>> = contactRepository.getContacts()
        .map { list ->
            list.filter { it.userId != myUserId }
                .map { contact ->
                    contact.user?.copy(displayName = contact.displayName, isFavorite = contact.isFavorite)
                        ?: User(
                            contact.userId,
                            contact.displayName,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            "",
                            "",
                            isFavorite = contact.isFavorite
                        )
                }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    // Source B: Search results
    private val _searchResults = MutableStateFlow<List<User>>(emptyList())

    // Active list: filtered contacts when not searching, search results when searching
    val users: StateFlow<List<User>> = combine(contacts, _searchQuery, _searchResults) { contacts, query, results ->
        if (query.isBlank()) {
            contacts
        } else {
            results
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _selectedUserIds = MutableStateFlow<Set<String>>(emptySet())
    val selectedUserIds: StateFlow<Set<String>> = _selectedUserIds.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private var searchJob: Job? = null

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
        // Cancelling the previous search stops an older, slower request from replacing the results
        // for the newer query.
        searchJob?.cancel()
        val trimmedQuery = query.trim()
        // A whitespace-only query clears the results at once. This matches the isBlank check that
        // makes users show contacts.
        if (trimmedQuery.isBlank()) {
            _searchResults.value = emptyList()
            _isLoading.value = false
            return
        }
        searchJob = viewModelScope.launch {
            _isLoading.value = true
            // Results are keyed by id, so a user found by both the name search and the address
            // lookup appears once, and the lookup's entry wins. A failed call adds nothing.
            val results = mutableMapOf<String, User>()
            userRepository.searchUsers(trimmedQuery).getOrNull()?.forEach { results[it.id] = it }
            // The match ignores case, so "QUANTxyz" also triggers an address lookup.
            if (trimmedQuery.startsWith("quant", ignoreCase = true)) {
                userRepository.getUserByQuantAddress(trimmedQuery).getOrNull()?.let { results[it.id] = it }
            }
            // This throws if the search was cancelled while the calls ran, so a superseded job
            // never publishes its results.
            ensureActive()
            _searchResults.value = results.values.toList()
            _isLoading.value = false
        }
    }

    fun toggleUserSelection(userId: String) {
        val current = _selectedUserIds.value
        // With {a}, toggling a gives {} and toggling b gives {a, b}.
        _selectedUserIds.value = if (current.contains(userId)) current - userId else current + userId
    }

    fun createGroup(name: String, onSuccess: (String) -> Unit) {
        // Blank names are ignored without touching the loading flag. Other names are trimmed
        // before use.
        if (name.isBlank()) return
        viewModelScope.launch {
            _isLoading.value = true
            runCatching {
                val groupId = groupRepository.createGroup(name.trim())
                // A failed invite does not abort the group creation
                _selectedUserIds.value.forEach { userId ->
                    runCatching {
                        groupRepository.inviteMember(groupId, userId)
                    }
                }
                groupId
            }.onSuccess { groupId ->
                onSuccess(groupId)
            }.onFailure { e ->
                e.message
            }
            // This line runs after both success and failure, so loading is always cleared.
            // onSuccess runs only if creating the group itself succeeded.
            _isLoading.value = false
        }
    }
}
