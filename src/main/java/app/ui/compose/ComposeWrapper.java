/*
 * Re-runs one BrandHeader call. The constructor captures a click callback, an enabled flag, a
 * modifier, a content lambda and two flag words. invoke forwards them with the first word given
 * bit 0 through updateChangedFlags and extraFlags passed unchanged; the incoming changed value is
 * unused.
 */
package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * {@code (Composer, Int)} lambda re-invoking the brand header with its
 * captured click callback, enabled flag, modifier and content.
 */
public final class ComposeWrapper implements Function2 {

    public final Modifier modifier;

    public final Function0 onClick;

    public final boolean enabled;

    public final Function2 content;

    public final int flags;

    /**
     * Second flag word, passed last to BrandHeader without any change.
     */
    public final int extraFlags;

    public ComposeWrapper(Function0 onClick, boolean enabled,
                           Modifier modifier, Function2 content,
                           int flags, int extraFlags) {
        this.modifier = modifier;
        this.onClick = onClick;
        this.enabled = enabled;
        this.content = content;
        this.flags = flags;
        this.extraFlags = extraFlags;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        Composer $composer = (Composer) composer;
        int $changed = (int) changed;
        // The argument order onClick, enabled, modifier, content matches the constructor's
        // parameter order, though not the field declaration order.
        BrandHeaderKt.BrandHeader(
            onClick, enabled, modifier, content, $composer,
                RecomposeScopeImplKt.updateChangedFlags(flags | 1),
                extraFlags
 );
        return Unit.INSTANCE;
    }
}
