/*
 * Installs tap detection on a message. Each press runs MessagePressHandler to mark, then release,
 * processing, and a tap toggles selection only in selection mode with no message given.
 */
package app.ui.chat

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

import com.tortara.app.domain.model.DecryptedMessage

suspend fun PointerInputScope.MessageLongPressHandler(
    selectionMode: Boolean,
    message: DecryptedMessage?,
    onToggleProcessing: () -> Unit,
    onReleaseProcessing: () -> Unit,
    onToggleSelection: () -> Unit
) {
    detectTapGestures(
         onPress = {
             MessagePressHandler(selectionMode, message, onToggleProcessing, onReleaseProcessing)
         },
         onTap = {
             if (selectionMode && message == null) {
                 onToggleSelection()
             }
         }
    )
}
