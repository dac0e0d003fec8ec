/*
 * A coroutine body that decides whether the lock overlay should be shown, reading lockedState and
 * writing lockVisibleState. create copies the captured references into a fresh instance for each
 * launch, and invoke runs that instance at once without suspending.
 */
package app.ui.screens;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import com.tortara.app.ui.viewmodel.AppLockViewModel;

public final class AppLockRecheckEffect extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final boolean reauthRequired;
    public final State lockedState;
    public final MutableState lockVisibleState;
    public final AppLockViewModel viewModel;

    public AppLockRecheckEffect(AppLockViewModel appLockViewModel, boolean z, State state, MutableState mutableState, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.viewModel = appLockViewModel;
        this.reauthRequired = z;
        this.lockedState = state;
        this.lockVisibleState = mutableState;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // Each launch gets its own instance bound to the given continuation, while the view model
        // and state holders are the same objects the original captured.
        return new AppLockRecheckEffect(this.viewModel, this.reauthRequired, this.lockedState, this.lockVisibleState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AppLockRecheckEffect) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        // When already locked, the visible flag is forced false. Otherwise it turns true only when
        // shouldLock accepts reauthRequired, and it is left untouched when shouldLock refuses.
        boolean locked = ((Boolean) this.lockedState.getValue()).booleanValue();
        MutableState mutableState = this.lockVisibleState;
        if (locked) {
            mutableState.setValue(Boolean.FALSE);
        } else if (this.viewModel.shouldLock(this.reauthRequired)) {
            // resetForReshow runs before the flag turns true, so the view model is reset before
            // the lock becomes visible again.
            this.viewModel.resetForReshow();
            mutableState.setValue(Boolean.TRUE);
        }
        return kotlin.Unit.INSTANCE;
    }
}
