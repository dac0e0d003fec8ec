/*
 * Re-runs a composable that takes one string. invoke switches on kind and passes text, plus the
 * stored flags with bit 0 set through updateChangedFlags, to DialogTitle, ProfileName or
 * ChatTitle. The incoming changed value is unused.
 */
package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.ui.screens2.ProfileHeader;
import ui.videochats.ChatScreen;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * {@code (Composer, Int)} lambda re-invoking one of several composables
 * taking a single string; {@link #kind} selects which one.
 */
public final class ComposeStringDispatcher implements Function2 {
    public final int kind;
    public final String text;

    public final int flags;

    /**
     * Parameter order is (text, flags, kind), so the last int chooses the branch.
     */
    public ComposeStringDispatcher(String text, int flags, int kind) {
        this.kind = kind;
        this.text = text;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        Composer $composer = (Composer) composer;
        int $changed = (int) changed;
        // Only 0 and 1 have cases; every other kind, including negative ones, shows ChatTitle.
        switch (kind) {
            case 0:
                DialogButtons.DialogTitle(
                    text, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;
            
            case 1:
                ProfileHeader.ProfileName(
                    text, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;
            
            default:
                ChatScreen.ChatTitle(
                    text, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;
        }
    }
}
