/*
 * A no-argument callback that forwards one app-lock event to AppLockViewModel: kind 0 calls
 * noLockReauth, while kinds 1, 2 and every other value call unlockWithBiometric.
 */
package app.ui.screens;

import com.tortara.app.ui.viewmodel.AppLockViewModel;

public final class AppLockEventLambda implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final int kind;
    public final AppLockViewModel viewModel;

    public AppLockEventLambda(AppLockViewModel appLockViewModel, int kind) {
        this.kind = kind;
        this.viewModel = appLockViewModel;
    }

    @Override
    public final kotlin.Unit invoke() {
        // No state is read or guarded here, so each invocation reaches the view model again, for
        // example on repeated taps.
        switch (this.kind) {
            case 0:
                this.viewModel.noLockReauth();
                return kotlin.Unit.INSTANCE;
            case 1:
                this.viewModel.unlockWithBiometric();
                return kotlin.Unit.INSTANCE;
            case 2:
                this.viewModel.unlockWithBiometric();
                return kotlin.Unit.INSTANCE;
            default:
                this.viewModel.unlockWithBiometric();
                return kotlin.Unit.INSTANCE;
        }
    }
}
