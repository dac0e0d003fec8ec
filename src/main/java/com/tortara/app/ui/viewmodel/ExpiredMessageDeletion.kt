/*
 * Deletes each expired message through the repository; a failed deletion is swallowed so the
 * remaining deletions still run.
 */
package com.tortara.app.ui.viewmodel

import com.tortara.app.domain.model.DecryptedMessage

internal suspend fun ChatViewModel.deleteExpiredMessages(expired: List<DecryptedMessage>) {
    for (msg in expired) {
        // Best-effort deletion
        runCatching { messageRepository.deleteMessage(msg.id) }
    }
}
