/*
 * Exposes the repository's active and incoming conference state to the UI and forwards start,
 * accept and decline actions to it. Start and accept run as coroutines in viewModelScope, so they
 * are cancelled when the ViewModel is cleared; decline calls the repository directly.
 */
package com.tortara.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.data.repository.GroupRepositoryImpl.IncomingConference
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class ConferenceGateViewModel @Inject constructor(
    private val groupRepository: GroupRepositoryImpl
) : ViewModel() {

    val active = groupRepository.activeConference
    val incoming = groupRepository.incomingConference

    fun start(gid: String, isVideo: Boolean) {
        viewModelScope.launch { groupRepository.startConference(gid, isVideo) }
    }

    fun accept(c: IncomingConference) {
        viewModelScope.launch {
            groupRepository.joinConference(c.gid, c.callId, c.isVideo)
        }
    }

    fun decline() {
        groupRepository.declineConference()
    }
}
