package app.ui.screens;

import com.tortara.app.ui.viewmodel.AuthViewModel;

/**
 * Flow collector that runs onLoginSuccess only for LoginSuccess events. Every other event is
 * dropped without effect.
 */
public final class LoginSuccessCollector implements m5.f {
    public final Y4.a_2 onLoginSuccess;

    public LoginSuccessCollector(Y4.a_2 composableFunction0) {
        this.onLoginSuccess = composableFunction0;
    }

    @Override
    public final Object emit(Object obj, N4.c_2 continuation) {
        if (obj instanceof AuthViewModel.AuthEvent.LoginSuccess) {
            this.onLoginSuccess.invoke();
        }
        return J4.A_2.a;
    }
}
