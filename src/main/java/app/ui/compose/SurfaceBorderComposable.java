/*
 * Captures the arguments of MessageComposables.surfaceBorder and replays that call with a given
 * Composer, returning Unit. The changed mask is passed with bit 0 set through updateChangedFlags.
 */
package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SurfaceBorderComposable implements Function2 {

    public final boolean enabled;

    public final float borderWidth;

    /**
     * Both colors are held as raw longs and forwarded without conversion.
     */
    public final long color;

    public final long borderColor;

    public final Modifier modifier;

    public final int changed;

    public SurfaceBorderComposable(boolean enabled, float borderWidth, long color, long borderColor, Modifier modifier, int changed) {
        this.enabled = enabled;
        this.borderWidth = borderWidth;
        this.color = color;
        this.borderColor = borderColor;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override // Function2
    public final Object invoke(Object composer, Object flags) {
        ((Integer) flags).getClass();
        MessageComposables.surfaceBorder(this.enabled, this.borderWidth, this.color, this.borderColor, this.modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return Unit.INSTANCE;
    }
}
