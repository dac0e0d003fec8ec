/*
 * A coroutine body that calls onUnlocked when the AppLockViewModel state read at launch is
 * Unlocked, and does nothing for any other state.
 */
package app.ui.screens;

import androidx.compose.runtime.State;

import com.tortara.app.ui.viewmodel.AppLockViewModel;

public final class UnlockedEffect extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final kotlin.jvm.functions.Function0 onUnlocked;
    public final State stateHolder;

    public UnlockedEffect(kotlin.jvm.functions.Function0 composableFunction0, State state, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.onUnlocked = composableFunction0;
        this.stateHolder = state;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // Each launch gets a new instance bound to its continuation, sharing the same callback and
        // state holder.
        return new UnlockedEffect(this.onUnlocked, this.stateHolder, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((UnlockedEffect) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        // The state is read once per run rather than observed, so a later change to Unlocked
        // triggers onUnlocked only if the effect is launched again.
        if (((AppLockViewModel.State) this.stateHolder.getValue()) == AppLockViewModel.State.Unlocked) {
            this.onUnlocked.invoke();
        }
        return kotlin.Unit.INSTANCE;
    }
}
