package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.tortara.app.ui.screens.license.LicenseViewModel;

import app.license.screen.LicenseLockOverlayKt;
import common.DialogButtonSpec;
import core.Unit;
import functions.ComposableFunction1;
import functions.ComposableSlot;

/**
 * Replays one of three single-argument composables; subject must be a ComposableFunction1 for mode
 * 0, a DialogButtonSpec for mode 1 and a LicenseViewModel for any other mode.
 */
public final class LicenseComposable implements ComposableSlot {

    public final int mode;

    public final Object subject;

    public final int changed;

    public LicenseComposable(Object subject, int changed, int mode) {
        this.mode = mode;
        this.subject = subject;
        this.changed = changed;
    }

    @Override // ComposableSlot
    public final Object invoke(Object composer, Object flags) {
        // A subject of the wrong type for its mode throws ClassCastException at composition.
        switch (this.mode) {
            case 0:
                ((Integer) flags).intValue();
                ComposableHelper.dismissible((ComposableFunction1) this.subject, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.instance;
            case 1:
                ((Integer) flags).intValue();
                DialogButtons.buttons((DialogButtonSpec) this.subject, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.instance;
            default:
                ((Integer) flags).getClass();
                LicenseLockOverlayKt.LicenseSettingsCard((LicenseViewModel) this.subject, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.instance;
        }
    }
}
