/*
 * Captures a checked flag, an enabled flag, a color long and a toggle callback. When invoked with
 * a Composer it replays MessageComposables.toggleRow with them and returns Unit.
 */
package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ToggleRowComposable implements Function2 {

    public final boolean checked;

    public final boolean enabled;

    public final long color;

    public final Function0 onToggle;

    /**
     * Bit 0 is set before every replay, so 2 is passed on as 3.
     */
    public final int changed;

    public ToggleRowComposable(boolean checked, boolean enabled, long color, Function0 onToggle, int changed) {
        this.checked = checked;
        this.enabled = enabled;
        this.color = color;
        this.onToggle = onToggle;
        this.changed = changed;
    }

    @Override // Function2
    public final Object invoke(Object composer, Object flags) {
        ((Integer) flags).intValue();
        MessageComposables.toggleRow(this.checked, this.enabled, this.color, this.onToggle, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return Unit.INSTANCE;
    }
}
