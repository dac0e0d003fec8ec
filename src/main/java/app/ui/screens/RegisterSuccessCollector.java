package app.ui.screens;

import com.tortara.app.ui.viewmodel.AuthViewModel;

/**
 * Flow collector that runs onRegisterSuccess only for RegisterSuccess events. Other events pass
 * without effect.
 */
public final class RegisterSuccessCollector implements m5.f {
    public final Y4.a_2 onRegisterSuccess;

    public RegisterSuccessCollector(Y4.a_2 composableFunction0) {
        this.onRegisterSuccess = composableFunction0;
    }

    @Override
    public final Object emit(Object obj, N4.c_2 continuation) {
        if (obj instanceof AuthViewModel.AuthEvent.RegisterSuccess) {
            this.onRegisterSuccess.invoke();
        }
        return J4.A_2.a;
    }
}
