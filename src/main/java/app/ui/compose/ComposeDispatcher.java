/*
 * Re-runs one of four composables that take no arguments of their own. invoke switches on kind and
 * calls the chosen target with only the composer and the stored flags, which get bit 0 set and
 * pass through updateChangedFlags. The changed value passed to invoke is read but never used.
 */
package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.ui.chat.ChatScreenKt;
import app.ui.screens.AuthComponentsKt;
import ui.videochats.ChatScreen;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * {@code (Composer, Int)} lambda re-invoking one of several composables
 * that take no arguments of their own; {@link #kind} selects which one.
 */
public final class ComposeDispatcher implements Function2 {

    /**
     * Branch selector: 0, 1 and 2 have cases, and every other value runs EmptyChatScreen.
     */
    public final int kind;

    public final int flags;

    /**
     * Flags come before kind here, so a caller swapping the two ints picks another branch.
     */
    public ComposeDispatcher(int flags, int kind) {
        this.flags = flags;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        Composer $composer = (Composer) composer;
        int $changed = (int) changed;
        switch (kind) {
            case 0:
                // For example, stored flags 4 is forwarded as updateChangedFlags(5).
                BrandHeaderKt.ThemeToggleButton(
                    $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;
            
            case 1:
                AuthComponentsKt.authBrandMark(
                    $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;
            
            case 2:
                ChatScreenKt.emptyChatHint(
                    $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;
            
            default:
                ChatScreen.EmptyChatScreen(
                    $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;
        }
    }
}
