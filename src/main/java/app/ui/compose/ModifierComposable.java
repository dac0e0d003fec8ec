/*
 * Replays a composable that takes only a Modifier. Mode 0 targets ActionComposables.modifierSlot
 * and any other mode targets ChatScreenKt.torConnectingMedia. Both get the captured modifier and
 * the changed mask with bit 0 set.
 */
package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import app.ui.chat.ChatScreenKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ModifierComposable implements Function2 {

    public final int mode;

    public final Modifier modifier;

    public final int changed;

    /**
     * Mode is the last constructor argument, so call sites must pass it third.
     */
    public ModifierComposable(Modifier modifier, int changed, int mode) {
        this.mode = mode;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override // Function2
    public final Object invoke(Object composer, Object flags) {
        switch (this.mode) {
            case 0:
                ((Integer) flags).getClass();
                ActionComposables.modifierSlot(this.modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            default:
                ((Integer) flags).getClass();
                ChatScreenKt.torConnectingMedia(this.modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
        }
    }
}
