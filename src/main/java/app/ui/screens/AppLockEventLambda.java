package app.ui.screens;

import com.tortara.app.ui.viewmodel.AppLockViewModel;

/**
 * Kind 0 enters reauthentication. Every other kind, including any value above 2, reports biometric
 * success.
 */
public final class AppLockEventLambda implements Y4.a_2 {
    public final int kind;
    public final AppLockViewModel viewModel;

    public AppLockEventLambda(AppLockViewModel appLockViewModel, int kind) {
        this.kind = kind;
        this.viewModel = appLockViewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.viewModel.enterReauth();
                return J4.A_2.a;
            case 1:
                this.viewModel.onBiometricSuccess();
                return J4.A_2.a;
            case 2:
                this.viewModel.onBiometricSuccess();
                return J4.A_2.a;
            default:
                this.viewModel.onBiometricSuccess();
                return J4.A_2.a;
        }
    }
}
