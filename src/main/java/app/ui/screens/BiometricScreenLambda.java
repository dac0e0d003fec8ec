package app.ui.screens;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.tortara.app.ui.viewmodel.BiometricViewModel;

/**
 * Kind 0 re-invokes the biometric setup screen. Every other kind calls ScreenHostWithBack.show
 * with the same two callbacks and view model.
 */
public final class BiometricScreenLambda implements Y4.e_2 {
    public final int kind;
    public final int changedBits;
    public final Y4.a_2 onPrimary;
    public final Y4.a_2 onSecondary;
    public final BiometricViewModel viewModel;

    public BiometricScreenLambda(Y4.a_2 composableFunction0, Y4.a_2 composableFunction02, BiometricViewModel biometricViewModel, int changed, int kind) {
        this.kind = kind;
        this.onPrimary = composableFunction0;
        this.onSecondary = composableFunction02;
        this.viewModel = biometricViewModel;
        this.changedBits = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                ((Number) obj2).intValue();
                // OR-ing 1 into the changed mask forces the restarted call to run instead of
                // skipping.
                BiometricSetupScreenKt.BiometricSetupScreen(this.onPrimary, this.onSecondary, this.viewModel, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1));
                return J4.A_2.a;
            default:
                Composer composer2 = (Composer) obj;
                ((Number) obj2).intValue();
                ScreenHostWithBack.show(this.onPrimary, this.onSecondary, this.viewModel, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1));
                return J4.A_2.a;
        }
    }
}
