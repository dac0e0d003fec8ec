/*
 * A no-argument callback that reads the current email and password from two Compose state holders
 * and passes them to AuthViewModel.login. Both kinds behave the same way.
 */
package app.ui.screens;

import androidx.compose.runtime.MutableState;

import com.tortara.app.ui.viewmodel.AuthViewModel;

public final class LoginActionLambda implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final int kind;
    public final MutableState emailState;
    public final MutableState passwordState;
    public final AuthViewModel viewModel;

    public LoginActionLambda(AuthViewModel authViewModel, MutableState mutableState, MutableState mutableState2, int kind) {
        this.kind = kind;
        this.viewModel = authViewModel;
        this.emailState = mutableState;
        this.passwordState = mutableState2;
    }

    @Override
    public final kotlin.Unit invoke() {
        switch (this.kind) {
            case 0:
                // The values are read when the callback runs rather than when it is built, so
                // login receives the latest typed text, and neither field is cleared afterwards.
                String str = (String) this.emailState.getValue();
                String str2 = (String) this.passwordState.getValue();
                this.viewModel.login(str, str2);
                return kotlin.Unit.INSTANCE;
            default:
                String str3 = (String) this.emailState.getValue();
                String str4 = (String) this.passwordState.getValue();
                this.viewModel.login(str3, str4);
                return kotlin.Unit.INSTANCE;
        }
    }
}
