package app.ui.compose

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pointer-input block that waits for taps and hands each one to [onTap] together with [itemId].
 */
class TapGestureHandler(
    val onTap: (Any?) -> Unit,
    val itemId: Long
) : suspend (PointerInputScope) -> Unit {
    /**
     * detectTapGestures suspends while the pointer input is active. Each tap's x over the input
     * width, times itemId and truncated toward zero, goes to onTap (x 150 of 600 with 1000 gives 250).
     */
    override suspend fun invoke(scope: PointerInputScope) {
        scope.detectTapGestures(onTap = { offset -> onTap((offset.x / scope.size.width * itemId).toLong()) })
    }
}
