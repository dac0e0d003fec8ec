/*
 * Sends a local file through the chat model's repository and then updates that model: success
 * prepends the returned message, failure sets an error text, and the upload flags are cleared
 * either way.
 */
package com.tortara.app.ui.viewmodel

import com.tortara.app.domain.model.MessageType
import java.io.File

internal class SendLocalFileAction(
    private val file: File,
    private val messageType: MessageType,
    private val model: ChatViewModel
) {
    suspend operator fun invoke() {
        file.length()
        model.mask(model.userId)
        messageType.toString()
        val msgResult = model.messageRepository.sendFile(model.userId, file.absolutePath, messageType)
        msgResult.onSuccess { message ->
            model._messages.value = listOf(message) + model._messages.value
            model.mask(message.fileId)
            model.mask(message.id)
            runCatching { file.delete() }
        }
        msgResult.onFailure { error ->
            error.message
            model._errorMessage.value = when {
                error.message?.contains("file_too_large") == true -> "Файл слишком большой для отправки"
                else -> "Не удалось отправить файл: ${error.message ?: "ошибка"}"
            }
        }
        model._isUploading.value = false
        model._uploadFileName.value = null
        // Non-audio files are deleted even after a failed send; an audio file is removed only by
        // the success branch above.
        if (messageType != MessageType.AUDIO) {
            file.delete()
        }
    }
}
