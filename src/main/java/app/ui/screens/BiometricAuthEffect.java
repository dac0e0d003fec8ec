/*
 * A coroutine body that starts a biometric prompt through BiometricViewModel.authenticate, at most
 * once per launch. It does nothing when authenticatedState already holds true or when no
 * FragmentActivity was supplied. The prompt's outcome is written back into the shared Compose
 * state through the two lambdas.
 */
package app.ui.screens;

import androidx.compose.runtime.MutableState;

import com.tortara.app.ui.viewmodel.BiometricViewModel;


public final class BiometricAuthEffect extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final MutableState authenticatedState;
    public final BiometricViewModel viewModel;
    public final kotlin.jvm.functions.Function0 onCancel;
    public final MutableState errorState;
    public final MutableState messageState;
    public final androidx.fragment.app.FragmentActivity activity;

    /**
     * Arguments are stored in the same order so that create can pass them unchanged to each new
     * instance.
     */
    public BiometricAuthEffect(androidx.fragment.app.FragmentActivity activity, MutableState mutableState, BiometricViewModel biometricViewModel, kotlin.jvm.functions.Function0 composableFunction0, MutableState mutableState2, MutableState mutableState3, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.authenticatedState = mutableState;
        this.viewModel = biometricViewModel;
        this.onCancel = composableFunction0;
        this.errorState = mutableState2;
        this.messageState = mutableState3;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new BiometricAuthEffect(
            this.activity, this.authenticatedState, this.viewModel, this.onCancel, this.errorState, this.messageState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((BiometricAuthEffect) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        // Returning early keeps a relaunch after a successful unlock from showing the prompt a
        // second time.
        if (((Boolean) this.authenticatedState.getValue()).booleanValue()) {
            return kotlin.Unit.INSTANCE;
        }
        androidx.fragment.app.FragmentActivity activity = this.activity;
        // With a null activity the body returns without prompting and leaves every state as it
        // was.
        if (activity != null) {
            MutableState mutableState = this.messageState;
            MutableState mutableState2 = this.errorState;
            // Success clears the error and sets authenticatedState; an error stores its message.
            MutableState authenticated = this.authenticatedState;
            // authenticate is not awaited. This body returns immediately, and the lambdas write
            // state whenever the view model calls them, so the success lambda clearing the error
            // first means a stale message never sits beside a true authenticated flag.
            this.viewModel.authenticate(activity, () -> {
                mutableState2.setValue(null);
                authenticated.setValue(Boolean.TRUE);
                return kotlin.Unit.INSTANCE;
            }, message -> {
                mutableState2.setValue(message);
                return kotlin.Unit.INSTANCE;
            });
        }
        return kotlin.Unit.INSTANCE;
    }
}
