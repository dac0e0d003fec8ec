/*
 * A flow collector for auth events that runs the registration-success callback only for
 * RegisterSuccess events, ignores every other value and returns without suspending.
 */
package app.ui.screens;

import com.tortara.app.ui.viewmodel.AuthViewModel;

public final class RegisterSuccessCollector implements kotlinx.coroutines.flow.FlowCollector {
    public final kotlin.jvm.functions.Function0 onRegisterSuccess;

    public RegisterSuccessCollector(kotlin.jvm.functions.Function0 composableFunction0) {
        this.onRegisterSuccess = composableFunction0;
    }

    @Override
    public final Object emit(Object obj, kotlin.coroutines.Continuation continuation) {
        if (obj instanceof AuthViewModel.AuthEvent.RegisterSuccess) {
            this.onRegisterSuccess.invoke();
        }
        return kotlin.Unit.INSTANCE;
    }
}
