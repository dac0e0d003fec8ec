package com.tortara.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tortara.app.domain.model.Call
import com.tortara.app.domain.model.User
import com.tortara.app.domain.repository.CallRepository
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
import kotlinx.coroutines.launch

/**
 * State of the video-chats tab: the video call history, the online contacts and the contacts
 * matching the search query, plus a pull-to-refresh flag. Built from its factory's dependencies
 * (CallRepository, UserRepository); members are the ones the tab reads.
 */
@HiltViewModel
class VideoChatsViewModel @Inject constructor(
    private val callRepository: CallRepository,
    private val userRepository: UserRepository
) : ViewModel() {

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /** Contacts whose name or username contains the query (all contacts for an empty query). */
    val contacts: StateFlow<List<User>> = combine(userRepository.getUsers(), _searchQuery) { users, query ->
        if (query.isBlank()) users
        else users.filter { it.displayName.contains(query, true) || it.username.contains(query, true) }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Video calls only, newest first as the repository lists them. */
    val callHistory: StateFlow<List<Call>> = callRepository.getCallHistoryFlow()
        .map { calls -> calls.filter { it.isVideo } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val onlineContacts: StateFlow<List<User>> = userRepository.getUsers()
        .map { users -> users.filter { it.isOnline } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    init {
        refresh()
    }

    /** Reloads call history and contacts; failures are ignored and leave the cached lists. */
    fun refresh() {
        viewModelScope.launch {
            _isRefreshing.value = true
            runCatching { callRepository.getCallHistory() }
            runCatching { userRepository.fetchUsers() }
            _isRefreshing.value = false
        }
    }
}
