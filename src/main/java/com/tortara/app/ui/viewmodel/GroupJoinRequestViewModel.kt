/*
 * Exposes the repository's pending join requests and group-added signal to the UI, and forwards
 * accept/reject answers and the clearing of that signal back to the same repository.
 */
package com.tortara.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tortara.app.data.repository.GroupRepositoryImpl
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class GroupJoinRequestViewModel @Inject constructor(
    private val groupRepository: GroupRepositoryImpl
) : ViewModel() {

    val pending = groupRepository.pendingJoins
    val groupAdded = groupRepository.groupAdded

    fun respond(gid: String, joinerUserId: String, accept: Boolean) {
        viewModelScope.launch {
            // runCatching keeps a thrown exception from reaching viewModelScope, which cancels the
            // call if the ViewModel is cleared.
            runCatching { groupRepository.respondJoinRequest(gid, joinerUserId, accept) }
                .onFailure { it.message }
        }
    }

    fun clearGroupAdded() {
        groupRepository.clearGroupAdded()
    }
}
