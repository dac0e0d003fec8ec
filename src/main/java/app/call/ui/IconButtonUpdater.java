/*
 * Function that re-runs the call button composable with its stored icon, description, tint, size
 * and click callback when Compose restarts its scope.
 */
package app.call.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.graphics.vector.ImageVector;

public final class IconButtonUpdater implements Function2 {
    public final ImageVector icon;
    public final String description;
    public final long tint;
    public final float size;
    public final Function0 onClick;
    public final int changed;
    public final int defaults;

    public IconButtonUpdater(ImageVector imageVector, String str, long j, float f, Function0 onClick, int i, int i2) {
        this.icon = imageVector;
        this.description = str;
        this.tint = j;
        this.size = f;
        this.onClick = onClick;
        this.changed = i;
        this.defaults = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
        // The changed mask gets its lowest bit set before updateChangedFlags so the button is
        // recomposed rather than skipped, while the defaults mask is passed unchanged to keep the
        // same parameters on their default values.
        CallScreenKt.CallButton(this.icon, this.description, this.tint, this.size, this.onClick, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
        return Unit.INSTANCE;
    }
}
