/*
 * Re-runs one DialogButton call with captured text, modifier and two booleans. invoke has no
 * branch: it forwards the arguments in constructor order with the flags given bit 0 through
 * updateChangedFlags, and it ignores the incoming changed value.
 */
package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * {@code (Composer, Int)} lambda re-invoking the dialog button composable
 * with its captured text, modifier and two flags.
 */
public final class ComposeTextWrapper implements Function2 {

    public final String text;
    public final Modifier modifier;

    public final boolean enabled;

    public final boolean checked;

    public final int flags;

    public ComposeTextWrapper(String text,
                           Modifier modifier, boolean enabled,
                           boolean checked, int flags) {
        this.text = text;
        this.modifier = modifier;
        this.enabled = enabled;
        this.checked = checked;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        Composer $composer = (Composer) composer;
        int $changed = (int) changed;
        // Enabled comes before checked. Both are booleans, so swapping them would compile yet hand
        // each value to the other parameter.
        DialogButtons.DialogButton(
            text, modifier, enabled, checked, $composer,
            RecomposeScopeImplKt.updateChangedFlags(flags | 1));
        return Unit.INSTANCE;
    }
}
