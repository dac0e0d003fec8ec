/*
 * Holds the arguments of a four-argument composable call and replays that call when invoked with a
 * Composer. Mode 0 goes to ActionComposables.dualModeAction and any other mode goes to
 * HomeScreenKt.HomeHeader, both with the same captured flags, callbacks and modifier. The second
 * invoke argument is only cast to Integer, and Unit.INSTANCE is returned in either case.
 */
package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import app.ui.compose2.HomeScreenKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class DualModeComposable implements Function2 {

    // Selects which composable the call is forwarded to.
    public final int mode;

    public final boolean active;

    public final Function0 onClick;

    public final Function0 onSecondaryClick;

    public final Modifier modifier;

    /**
     * Changed mask from the original call. Each replay sets bit 0 before passing it through
     * updateChangedFlags, so 4 is sent as 5 and 5 stays 5.
     */
    public final int changed;

    public DualModeComposable(boolean active, Function0 onClick, Function0 onSecondaryClick, Modifier modifier, int changed, int mode) {
        this.mode = mode;
        this.active = active;
        this.onClick = onClick;
        this.onSecondaryClick = onSecondaryClick;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override // Function2
    public final Object invoke(Object composer, Object flags) {
        Unit result = Unit.INSTANCE;
        switch (this.mode) {
            // The flags argument must be a non-null Integer, or the cast or getClass throws before
            // anything is composed.
            case 0:
                ((Integer) flags).getClass();
                ActionComposables.dualModeAction(this.active, this.onClick, this.onSecondaryClick, this.modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            default:
                ((Integer) flags).getClass();
                // HomeHeader takes one more trailing int than dualModeAction, and it is always
                // passed as 0.
                HomeScreenKt.HomeHeader(this.active, this.onClick, this.onSecondaryClick, this.modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), 0);
                break;
        }
        return result;
    }
}
