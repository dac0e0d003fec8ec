package com.tortara.app.ui.viewmodel

internal suspend fun ChatViewModel.loadChatMessages(chatId: String, t0: Long, userId: String) {
    // Empty ids and ids starting with "new_" skip the local DB read.
    if (!chatId.startsWith("new_") && chatId.isNotEmpty()) {
        // Read from the local DB first
        val t1 = System.currentTimeMillis()
        val cached = messageRepository.getLocalMessages(chatId)
        mask(chatId)
        cached.size
        (System.currentTimeMillis() - t1).coerceAtLeast(0L)
        if (cached.isNotEmpty()) {
            // Messages are shown sorted before expired ones are cleared and the read receipt is
            // sent.
            _messages.value = sortedForDisplay(cached)
            cleanupExpired() // Clear expired messages immediately after loading
            cached.size
            (System.currentTimeMillis() - t0).coerceAtLeast(0L)
            val latest = cached.maxByOrNull { it.timestamp }
            latest?.timestamp.toString()

            // Mark the first message sent by userId as read.
            val lastInbound = cached.firstOrNull { it.senderId == userId }
            // If userId sent none of the cached messages, nothing is marked read.
            if (lastInbound != null) {
                messageRepository.markRead(lastInbound.id, userId, chatId)
            }
        } else {
            mask(chatId)
        }
        // An empty cache leaves the spinner on, and any cached messages turn it off.
        if (cached.isNotEmpty()) _isLoading.value = false
    } else {
        // New chat or no chat id: stop the loading spinner
        _isLoading.value = false
    }
}
