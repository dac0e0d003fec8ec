/*
 * A composable restart callback that invokes a biometric screen again with its two captured
 * callbacks and BiometricViewModel: BiometricSetupScreen for kind 0 and BiometricUnlockScreen for
 * any other kind.
 */
package app.ui.screens;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.tortara.app.ui.viewmodel.BiometricViewModel;

public final class BiometricScreenLambda implements kotlin.jvm.functions.Function2 {
    public final int kind;
    public final int changedBits;
    public final kotlin.jvm.functions.Function0 onPrimary;
    public final kotlin.jvm.functions.Function0 onSecondary;
    public final BiometricViewModel viewModel;

    public BiometricScreenLambda(kotlin.jvm.functions.Function0 composableFunction0, kotlin.jvm.functions.Function0 composableFunction02, BiometricViewModel biometricViewModel, int changed, int kind) {
        this.kind = kind;
        this.onPrimary = composableFunction0;
        this.onSecondary = composableFunction02;
        this.viewModel = biometricViewModel;
        this.changedBits = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Both branches pass the same arguments in the same order and differ only in the screen
        // called, so the caller must set kind to pick setup or unlock.
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                ((Number) obj2).intValue();
                // The Integer in obj2 is unboxed and dropped. The forwarded mask is changedBits
                // with bit 0 set, for example 0 becomes 1, followed by a trailing 0.
                BiometricSetupScreenKt.BiometricSetupScreen(this.onPrimary, this.onSecondary, this.viewModel, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1), 0);
                return kotlin.Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                ((Number) obj2).intValue();
                BiometricSetupScreenKt.BiometricUnlockScreen(this.onPrimary, this.onSecondary, this.viewModel, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1), 0);
                return kotlin.Unit.INSTANCE;
        }
    }
}
