/*
 * Keeps the blocked-user list and a loading flag as read-only state flows, loading the list from
 * the user repository when created and on each refresh. Unblocking removes the entry locally once
 * the repository reports success, with no refetch.
 */
package com.tortara.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tortara.app.domain.model.BlockedUser
import com.tortara.app.domain.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class BlockedUsersViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {

    private val _blocked = MutableStateFlow<List<BlockedUser>>(emptyList())
    val blocked: StateFlow<List<BlockedUser>> = _blocked.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            _loading.value = true
            // A failed result leaves the previous list in place, and loading is still cleared.
            userRepository.listBlockedUsers().onSuccess { _blocked.value = it }
            _loading.value = false
        }
    }

    fun unblock(userId: String) {
        viewModelScope.launch {
            userRepository.unblockUser(userId).onSuccess {
                // Drops every entry with that id, so duplicate rows go too.
                _blocked.value = _blocked.value.filter { it.userId != userId }
            }
        }
    }
}
