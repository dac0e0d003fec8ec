/*
 * Re-runs a single AvatarImage call. The constructor captures six arguments plus two flag words,
 * and invoke forwards them in the same order. The first flag word gets bit 0 and passes through
 * updateChangedFlags, while extraFlags is passed unchanged; the incoming changed value is unused.
 */
package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * {@code (Composer, Int)} lambda re-invoking the avatar image composable
 * with its captured arguments.
 */
public final class ComposeInvoker implements Function2 {

    public final String title;

    public final String subtitle;

    public final Modifier modifier;

    public final float weight;

    public final boolean enabled;

    public final boolean selected;

    public final int flags;

    /**
     * Passed last to AvatarImage exactly as stored, unlike flags, which is modified before the
     * call.
     */
    public final int extraFlags;

    public ComposeInvoker(String title, String subtitle,
                           Modifier modifier, float weight,
                           boolean enabled, boolean selected,
                           int flags, int extraFlags) {
        this.title = title;
        this.subtitle = subtitle;
        this.modifier = modifier;
        this.weight = weight;
        this.enabled = enabled;
        this.selected = selected;
        this.flags = flags;
        this.extraFlags = extraFlags;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        Composer $composer = (Composer) composer;
        int $changed = (int) changed;
        // Arguments go in constructor order. Swapping the two strings or the two booleans would
        // still compile, so their positions must match AvatarImage's parameters.
        AvatarImage.AvatarImage(
            title, subtitle, modifier, weight, enabled, selected,
            $composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1),
            extraFlags);
        return Unit.INSTANCE;
    }
}
