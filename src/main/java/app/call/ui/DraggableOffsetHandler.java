package app.call.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputChange;
import androidx.compose.ui.input.pointer.PointerInputScope;
import androidx.compose.ui.unit.Dp;

/**
 * Adds each drag delta to the stored offsets. Each axis is bounded between zero and the area size
 * minus the preview size.
 */
public final class DraggableOffsetHandler implements Function2 {
    public final float maxWidth;
    public final PointerInputScope scope;
    public final float maxHeight;
    public final MutableFloatState offsetX;
    public final MutableFloatState offsetY;

    public DraggableOffsetHandler(float f, PointerInputScope pointerInputScope, float f2, MutableFloatState mutableFloatState, MutableFloatState mutableFloatState2) {
        this.maxWidth = f;
        this.scope = pointerInputScope;
        this.maxHeight = f2;
        this.offsetX = mutableFloatState;
        this.offsetY = mutableFloatState2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        PointerInputChange pointerInputChange = (PointerInputChange) obj;
        long j = ((Offset) obj2).unbox_impl();
        // Consuming the change marks this drag as handled for other pointer handlers.
        pointerInputChange.consume();
        // Keep the 120 x 160 dp preview inside the available area
        this.offsetX.setFloatValue(C.e_2.l(this.offsetX.getFloatValue() + Offset.getX_impl(j), 0.0f, this.maxWidth - this.scope.toPx_0680j_4(Dp.constructor_impl(120))));
        // The bound is measured in pixels. At density 3, a maxHeight of 1920 leaves 1920 - 480 =
        // 1440 as the largest offset.
        this.offsetY.setFloatValue(C.e_2.l(this.offsetY.getFloatValue() + Offset.getY_impl(j), 0.0f, this.maxHeight - this.scope.toPx_0680j_4(Dp.constructor_impl(160))));
        return Unit.INSTANCE;
    }
}
