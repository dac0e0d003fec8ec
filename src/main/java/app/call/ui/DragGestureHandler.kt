/*
 * Runs a drag gesture detector on the pointer input scope and passes each drag to a
 * DraggableOffsetHandler built from the origin coordinates and the two offset states.
 */
package app.call.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputScope

internal class DragGestureHandler(
    private val originX: Float,
    private val originY: Float,
    private val offsetXState: MutableFloatState,
    private val offsetYState: MutableFloatState,
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        // detectDragGestures suspends while gestures are tracked, so this invoke does not return
        // until the pointer input is cancelled.
        scope.detectDragGestures(
            onDrag = DraggableOffsetHandler(originX, scope, originY, offsetXState, offsetYState),
        )
    }
}
