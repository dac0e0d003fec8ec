/*
 * Callback that ends or rejects the call through the view model and then calls the supplied end
 * callback, so the caller is told only after the view model has acted.
 */
package app.call.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.tortara.app.ui.viewmodel.CallViewModel;

public final class EndCallAction implements Function0 {
    public final int action;
    public final CallViewModel viewModel;
    public final Function0 onCallEnded;

    public EndCallAction(CallViewModel viewModel, Function0 onCallEnded, int action) {
        this.action = action;
        this.viewModel = viewModel;
        this.onCallEnded = onCallEnded;
    }

    @Override // Function0
    public final Object invoke() {
        int i = this.action;
        CallViewModel callViewModel = this.viewModel;
        Function0 callback = this.onCallEnded;
        // Code 1 rejects; code 0 and every other code end the call, so the branches differ only in
        // the view model method used.
        switch (i) {
            case 0:
                callViewModel.endCall();
                callback.invoke();
                return Unit.INSTANCE;
            case 1:
                callViewModel.rejectCall();
                callback.invoke();
                return Unit.INSTANCE;
            default:
                callViewModel.endCall();
                callback.invoke();
                return Unit.INSTANCE;
        }
    }
}
