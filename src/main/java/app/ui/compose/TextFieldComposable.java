/*
 * Replays one of two button composables with a given Composer. The constructor chosen fixes the
 * mode: the ImageVector overload always replays CallScreenKt.CallControlButton, and the Modifier
 * overload always replays GradientButtonKt.GradientButton. Each branch casts the shared slot back
 * to the type its constructor stored. Both branches forward the defaults mask unchanged and the
 * changed mask with bit 0 set, and return Unit.
 */
package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import app.call.ui.CallScreenKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TextFieldComposable implements Function2 {

    // 0 forwards to the gradient button, 1 to the call control button.
    public final int mode;

    // An ImageVector for the call control button, a Modifier for the gradient button.
    public final Object iconOrModifier;

    public final String label;

    public final boolean enabled;

    public final boolean active;

    public final Function0 onClick;

    public final int changed;

    public final int defaults;

    /**
     * Fixes mode at 1, so invoke casts iconOrModifier back to ImageVector.
     */
    public TextFieldComposable(ImageVector imageVector, String label, boolean enabled, boolean active, Function0 onClick, int changed, int defaults) {
        this.mode = 1;
        this.iconOrModifier = imageVector;
        this.label = label;
        this.enabled = enabled;
        this.active = active;
        this.onClick = onClick;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Fixes mode at 0; the Modifier goes into iconOrModifier for the gradient branch.
     */
    public TextFieldComposable(String label, Function0 onClick, Modifier modifier, boolean enabled, boolean active, int changed, int defaults) {
        this.mode = 0;
        this.label = label;
        this.onClick = onClick;
        this.iconOrModifier = modifier;
        this.enabled = enabled;
        this.active = active;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // Function2
    public final Object invoke(Object composer, Object flags) {
        switch (this.mode) {
            case 0:
                ((Integer) flags).getClass();
                // Label and onClick come before the Modifier here, unlike the call control order.
                GradientButtonKt.GradientButton(this.label, this.onClick, (Modifier) this.iconOrModifier, this.enabled, this.active, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            default:
                ((Integer) flags).getClass();
                // A constant true is passed between active and onClick; no field holds it.
                CallScreenKt.CallControlButton((ImageVector) this.iconOrModifier, this.label, this.enabled, this.active, true, this.onClick, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
        }
    }
}
