package app.ui.compose

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import com.tortara.app.data.local.dao.PointerOffsetDaoCall

/**
 * Pointer-input block that waits for taps and hands each one to [onTap] together with [itemId].
 */
class TapGestureHandler(
    val onTap: (Any?) -> Unit,
    val itemId: Long
) : suspend (PointerInputScope) -> Unit {
    /**
     * detectTapGestures suspends while the pointer input is active. Each tap goes to
     * PointerOffsetDaoCall along with scope, onTap and itemId.
     */
    override suspend fun invoke(scope: PointerInputScope) {
        scope.detectTapGestures(onTap = PointerOffsetDaoCall(scope, onTap, itemId))
    }
}
