/*
 * Restart callback that draws LicenseLockOverlay again with the captured flag and view model when
 * the runtime recomposes that scope. All three mode branches make the same call, so mode does not
 * change the output.
 */
package app.license.screen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.tortara.app.ui.screens.license.LicenseViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LicenseScreenContent implements Function2 {
    public final int mode;
    public final boolean flag;
    public final LicenseViewModel viewModel;
    public final int changedFlags;

    public LicenseScreenContent(boolean flag, LicenseViewModel licenseViewModel, int changedFlags, int mode) {
        this.mode = mode;
        this.flag = flag;
        this.viewModel = licenseViewModel;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int mode = this.mode;
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        switch (mode) {
            case 0: {
                LicenseViewModel licenseViewModel = this.viewModel;
                // OR-ing 1 into the saved flags marks the call as forced, so the overlay body runs
                // even if its arguments look unchanged, and the trailing 0 means no parameter
                // takes its default. Example: saved flags 6 become 7.
                LicenseLockOverlayKt.LicenseLockOverlay(this.flag, licenseViewModel, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1), 0);
                break;
            }
            case 1: {
                LicenseViewModel licenseViewModel = this.viewModel;
                boolean flag = this.flag;
                int changedFlags = this.changedFlags;
                LicenseLockOverlayKt.LicenseLockOverlay(flag, licenseViewModel, composer, RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1), 0);
                break;
            }
            default: {
                LicenseViewModel licenseViewModel = this.viewModel;
                LicenseLockOverlayKt.LicenseLockOverlay(this.flag, licenseViewModel, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1), 0);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
