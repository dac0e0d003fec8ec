package app.ui.chat

import androidx.compose.foundation.gestures.PressGestureScope

import com.tortara.app.domain.model.DecryptedMessage

// Marks the message as pressed while the pointer is held down.
suspend fun PressGestureScope.MessagePressHandler(
    allowSelection: Boolean,
    message: DecryptedMessage?,
    onToggleProcessing: () -> Unit,
    onReleaseProcessing: () -> Unit
) {
    if (!allowSelection && message == null) {
        onToggleProcessing()
        // tryAwaitRelease returns on both release and cancel, so onReleaseProcessing always
        // follows onToggleProcessing.
        tryAwaitRelease()
        onReleaseProcessing()
    }
}
