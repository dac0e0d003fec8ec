package app.ui.screens;

import androidx.compose.runtime.MutableState;

import com.tortara.app.ui.viewmodel.BiometricViewModel;

import app.ui.compose.StateUpdateAction;

/**
 * Starts biometric authentication when the effect launches, unless it has already succeeded.
 */
public final class BiometricAuthEffect extends P4.j_2 implements Y4.e_2 {
    public final MutableState authenticatedState;
    public final BiometricViewModel viewModel;
    public final Y4.a_2 onCancel;
    public final MutableState errorState;
    public final MutableState messageState;
    public final androidx.fragment.app.t_2 activity;

    public BiometricAuthEffect(androidx.fragment.app.t_2 activity, MutableState mutableState, BiometricViewModel biometricViewModel, Y4.a_2 composableFunction0, MutableState mutableState2, MutableState mutableState3, N4.c_2 continuation) {
        super(2, continuation);
        this.activity = activity;
        this.authenticatedState = mutableState;
        this.viewModel = biometricViewModel;
        this.onCancel = composableFunction0;
        this.errorState = mutableState2;
        this.messageState = mutableState3;
    }

    @Override
    public final N4.c_2 create(Object obj, N4.c_2 continuation) {
        return new BiometricAuthEffect(
            this.activity, this.authenticatedState, this.viewModel, this.onCancel, this.errorState, this.messageState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((BiometricAuthEffect) create((j5.B_2) obj, (N4.c_2) obj2)).invokeSuspend(J4.A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        O4.a_2 coroutineSingletons = O4.a_2.COROUTINE_SUSPENDED;
        T5.d_2.M(obj);
        // Already authenticated, so no second prompt is shown.
        if (((Boolean) this.authenticatedState.getValue()).booleanValue()) {
            return J4.A_2.a;
        }
        androidx.fragment.app.t_2 activity = this.activity;
        // Without an activity, no prompt is shown and no state changes.
        if (activity != null) {
            MutableState mutableState = this.messageState;
            MutableState mutableState2 = this.errorState;
            // errorState and messageState go to both handlers. authenticatedState goes only to the
            // ScreenLambda one.
            this.viewModel.authenticate(activity, this.onCancel, new ScreenLambda(mutableState2, mutableState, this.authenticatedState, 0), new StateUpdateAction(mutableState2, 7));
        }
        return J4.A_2.a;
    }
}
