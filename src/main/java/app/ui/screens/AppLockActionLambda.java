/*
 * A no-argument callback that runs one app-lock action, chosen by kind, against the shared
 * secretState and the AppLockViewModel. Kind 0 submits the typed secret and then empties the
 * field. Kind 1 flips the Boolean held in the state and clears the error. Any other kind attempts
 * a password unlock.
 */
package app.ui.screens;

import androidx.compose.runtime.MutableState;

import com.tortara.app.ui.viewmodel.AppLockViewModel;

public final class AppLockActionLambda implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final int kind;
    public final MutableState secretState;
    public final AppLockViewModel viewModel;

    public AppLockActionLambda(AppLockViewModel appLockViewModel, MutableState mutableState, int kind) {
        this.kind = kind;
        this.viewModel = appLockViewModel;
        this.secretState = mutableState;
    }

    @Override
    public final kotlin.Unit invoke() {
        // The one state field holds a String for kind 0 and the default branch, but a Boolean for
        // kind 1, so the kind must match what the caller stored there or the cast fails.
        switch (this.kind) {
            case 0:
                String str = (String) this.secretState.getValue();
                AppLockViewModel appLockViewModel = this.viewModel;
                appLockViewModel.submitSecret(str);
                // The field is emptied only after submitSecret has received the value, so the view
                // model gets the typed text before the input resets.
                this.secretState.setValue("");
                return kotlin.Unit.INSTANCE;
            case 1:
                MutableState mutableState = this.secretState;
                mutableState.setValue(Boolean.valueOf(!AppLockScreenKt.isStateTrue(mutableState)));
                this.viewModel.clearError();
                return kotlin.Unit.INSTANCE;
            default:
                String str2 = (String) this.secretState.getValue();
                AppLockViewModel appLockViewModel2 = this.viewModel;
                appLockViewModel2.unlockWithPassword(str2);
                return kotlin.Unit.INSTANCE;
        }
    }
}
