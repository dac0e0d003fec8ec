/*
 * Drag handler for a floating preview: each drag event adds the pointer's movement to two float
 * states and clamps the results so the preview stays within the given width and height. The states
 * belong to the caller and are updated in place.
 */
package app.call.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputChange;
import androidx.compose.ui.input.pointer.PointerInputScope;
import kotlin.ranges.RangesKt;

public final class DraggableOffsetHandler implements Function2<PointerInputChange, Offset, Unit> {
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
    public final Unit invoke(PointerInputChange pointerInputChange, Offset offset) {
        // The packed value holds x in the high and y in the low 32 bits.
        long j = offset.getPackedValue();
        // Consuming the change stops other gesture handlers from acting on the same drag.
        pointerInputChange.consume();
        // Keep the 120 x 160 dp preview inside the available area
        this.offsetX.setFloatValue(RangesKt.coerceIn(this.offsetX.getFloatValue() + Float.intBitsToFloat((int) (j >>> 32)), 0.0f, this.maxWidth - 120 * this.scope.getDensity()));
        this.offsetY.setFloatValue(RangesKt.coerceIn(this.offsetY.getFloatValue() + Float.intBitsToFloat((int) j), 0.0f, this.maxHeight - 160 * this.scope.getDensity()));
        return Unit.INSTANCE;
    }
}
