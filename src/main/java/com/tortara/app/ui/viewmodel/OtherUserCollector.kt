package com.tortara.app.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

/** Receives the other user's ID and loads that user from the cache (suspend-capable). */
internal class OtherUserCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Blank ids and any id other than viewModel.userId are ignored.
        if (value.isBlank() || value != viewModel.userId) return
        // Cache-only lookup
        val user = viewModel.userRepository.getCachedUserById(value) ?: return
        // A cache miss returns early and leaves the current value in place.
        viewModel._otherUser.value = user
    }
}
