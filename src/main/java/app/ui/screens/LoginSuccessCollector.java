/*
 * A flow collector for auth events that runs the login-success callback only for LoginSuccess
 * events, ignores every other value and returns without suspending.
 */
package app.ui.screens;

import com.tortara.app.ui.viewmodel.AuthViewModel;

public final class LoginSuccessCollector implements kotlinx.coroutines.flow.FlowCollector {
    public final kotlin.jvm.functions.Function0 onLoginSuccess;

    public LoginSuccessCollector(kotlin.jvm.functions.Function0 composableFunction0) {
        this.onLoginSuccess = composableFunction0;
    }

    @Override
    public final Object emit(Object obj, kotlin.coroutines.Continuation continuation) {
        if (obj instanceof AuthViewModel.AuthEvent.LoginSuccess) {
            this.onLoginSuccess.invoke();
        }
        return kotlin.Unit.INSTANCE;
    }
}
