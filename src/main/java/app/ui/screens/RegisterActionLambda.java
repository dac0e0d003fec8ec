/*
 * A no-argument callback that reads username, email, password, confirmation and terms acceptance
 * from five Compose state holders and passes them to AuthViewModel.register. Both kinds behave the
 * same way.
 */
package app.ui.screens;

import androidx.compose.runtime.MutableState;

import com.tortara.app.ui.viewmodel.AuthViewModel;

public final class RegisterActionLambda implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final int kind;
    public final MutableState confirmState;
    public final MutableState emailState;
    public final MutableState passwordState;
    public final MutableState termsState;
    public final MutableState usernameState;
    public final AuthViewModel viewModel;

    public RegisterActionLambda(AuthViewModel authViewModel, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5, int kind) {
        this.kind = kind;
        this.viewModel = authViewModel;
        this.usernameState = mutableState;
        this.emailState = mutableState2;
        this.passwordState = mutableState3;
        this.confirmState = mutableState4;
        this.termsState = mutableState5;
    }

    @Override
    public final kotlin.Unit invoke() {
        switch (this.kind) {
            case 0:
                // All five values are read when the callback runs, and none is cleared afterwards.
                // No check is made here, so a confirmation that differs from the password is still
                // passed on.
                String str = (String) this.usernameState.getValue();
                String str2 = (String) this.emailState.getValue();
                String str3 = (String) this.passwordState.getValue();
                String str4 = (String) this.confirmState.getValue();
                // termsState must hold a non-null Boolean, because unboxing a null here would
                // throw NullPointerException before register is reached.
                boolean termsAccepted = ((Boolean) this.termsState.getValue()).booleanValue();
                this.viewModel.register(str, str2, str3, str4, termsAccepted);
                return kotlin.Unit.INSTANCE;
            default:
                String str5 = (String) this.usernameState.getValue();
                String str6 = (String) this.emailState.getValue();
                String str7 = (String) this.passwordState.getValue();
                String str8 = (String) this.confirmState.getValue();
                boolean termsAccepted2 = ((Boolean) this.termsState.getValue()).booleanValue();
                this.viewModel.register(str5, str6, str7, str8, termsAccepted2);
                return kotlin.Unit.INSTANCE;
        }
    }
}
