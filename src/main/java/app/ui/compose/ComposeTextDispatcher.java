/*
 * Re-runs a composable taking two strings and a modifier. invoke switches on kind and forwards
 * text, hint and modifier in that order, together with the stored flags given bit 0 through
 * updateChangedFlags. The incoming changed value is unused.
 */
package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * {@code (Composer, Int)} lambda re-invoking one of two composables taking
 * two strings and a modifier; {@link #kind} selects which one.
 */
public final class ComposeTextDispatcher implements Function2 {

    public final int kind;
    public final String text;
    public final String hint;
    public final Modifier modifier;
    public final int flags;

    /**
     * Both ints come last, flags before kind, so swapping them changes the branch.
     */
    public ComposeTextDispatcher(String text, String hint,
                            Modifier modifier, int flags, int kind) {
        this.kind = kind;
        this.text = text;
        this.hint = hint;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        Composer $composer = (Composer) composer;
        int $changed = (int) changed;
        // Kind 0 draws AvatarInitials, and any other value draws DialogButtonsRow; both receive
        // the same three arguments in the same order.
        switch (kind) {
            case 0:
                AvatarImage.AvatarInitials(
                    text, hint, modifier, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;
            
            default:
                DialogButtons.DialogButtonsRow(
                    text, hint, modifier, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;
        }
    }
}
