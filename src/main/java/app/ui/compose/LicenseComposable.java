/*
 * Replays a single-argument composable, chosen by mode, with a given Composer and the captured
 * changed mask. Each branch casts subject to its target's parameter type and returns
 * Unit.INSTANCE.
 */
package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.tortara.app.ui.screens.license.LicenseViewModel;

import app.license.screen.LicenseLockOverlayKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Replays one of three single-argument composables; subject must be a Function1 for mode
 * 0, a DialogButtonSpec for mode 1 and a LicenseViewModel for any other mode.
 */
public final class LicenseComposable implements Function2 {

    public final int mode;

    public final Object subject;

    /**
     * Bit 0 is set on this mask before every replay, so 6 is passed on as 7.
     */
    public final int changed;

    /**
     * Subject comes first and mode last here, while mode is stored first.
     */
    public LicenseComposable(Object subject, int changed, int mode) {
        this.mode = mode;
        this.subject = subject;
        this.changed = changed;
    }

    @Override // Function2
    public final Object invoke(Object composer, Object flags) {
        switch (this.mode) {
            case 0:
                ((Integer) flags).intValue();
                ComposableHelper.dismissible((Function1) this.subject, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 1:
                ((Integer) flags).intValue();
                DialogButtons.buttons((DialogButtonSpec) this.subject, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            default:
                ((Integer) flags).getClass();
                // Only this target takes a trailing int, which is always 0.
                LicenseLockOverlayKt.LicenseSettingsCard((LicenseViewModel) this.subject, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), 0);
                return Unit.INSTANCE;
        }
    }
}
