package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import core.Unit;
import functions.ComposableFunction0;
import functions.ComposableSlot;

/**
 * Replays one toggleRow call with the captured state, color and toggle callback.
 */
public final class ToggleRowComposable implements ComposableSlot {

    public final boolean checked;

    public final boolean enabled;

    public final long color;

    public final ComposableFunction0 onToggle;

    public final int changed;

    public ToggleRowComposable(boolean checked, boolean enabled, long color, ComposableFunction0 onToggle, int changed) {
        this.checked = checked;
        this.enabled = enabled;
        this.color = color;
        this.onToggle = onToggle;
        this.changed = changed;
    }

    @Override // ComposableSlot
    public final Object invoke(Object composer, Object flags) {
        ((Integer) flags).intValue();
        // The stored flags get bit 0 set to force recomposition; the incoming Integer flags are
        // discarded.
        MessageComposables.toggleRow(this.checked, this.enabled, this.color, this.onToggle, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return Unit.instance;
    }
}
