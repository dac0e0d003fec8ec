package app.ui.screens;

import androidx.compose.runtime.MutableState;

import com.tortara.app.ui.viewmodel.AuthViewModel;

/**
 * Login submit action, and both kinds do the same thing. Email and password are read when invoked,
 * not when this object is built, so the latest typed values are sent.
 */
public final class LoginActionLambda implements Y4.a_2 {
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
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                String str = (String) this.emailState.getValue();
                String str2 = (String) this.passwordState.getValue();
                this.viewModel.login(str, str2);
                return J4.A_2.a;
            default:
                String str3 = (String) this.emailState.getValue();
                String str4 = (String) this.passwordState.getValue();
                this.viewModel.login(str3, str4);
                return J4.A_2.a;
        }
    }
}
