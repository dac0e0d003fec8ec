package com.tortara.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tortara.app.domain.model.Call
import com.tortara.app.domain.repository.CallRepository
import com.tortara.app.domain.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Collections
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class CallsViewModel @Inject constructor(
    private val callRepository: CallRepository,
    private val userRepository: UserRepository
) : ViewModel() {

    /** True while the call history is being refreshed. */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // IDs a prefetch request was already fired for, so each unknown user is fetched only once.
    private val prefetchedUnknownIds = Collections.synchronizedSet(mutableSetOf<String>())

    // Call history with the other participant filled in from the user cache where missing.
    val calls: StateFlow<List<Call>> = callRepository.getCallHistoryFlow()
        .map { calls ->
            calls.map { call ->
                val otherId = call.participantIds.firstOrNull()
                if (otherId != null && call.otherUser == null) {
                    val cached = userRepository.getCachedUserById(otherId)
                    // Fire a one-time prefetch for users not in the cache.
                    if (cached == null && prefetchedUnknownIds.add(otherId)) {
                        viewModelScope.launch {
                            // The result is discarded and failures are swallowed; the user appears
                            // only if a later emission finds it cached.
                            runCatching { userRepository.getUserById(otherId) }
                        }
                    }
                    // cached may still be null here, leaving otherUser empty for this emission.
                    call.copy(otherUser = cached)
                } else call
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    init {
        refreshCallHistory()
    }

    fun clearHistory() {
        viewModelScope.launch { callRepository.clearCallHistory() }
    }

    fun deleteCall(callId: String) {
        viewModelScope.launch { callRepository.deleteCall(callId) }
    }

    fun refreshCallHistory() {
        viewModelScope.launch {
            _isLoading.value = true
            // The return value is ignored; calls reads only getCallHistoryFlow.
            callRepository.getCallHistory()
            _isLoading.value = false
        }
    }
}
