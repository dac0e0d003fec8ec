/*
 * Coroutine body that calls refreshNeedsRestore on the captured key-restore view model once per
 * run. It never suspends, so a single invokeSuspend pass completes it and returns Unit.
 */
package mainscreen;

import com.tortara.app.ui.viewmodel.KeyRestoreViewModel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class KeyRestoreRefresh extends SuspendLambda implements Function2<Object, Object, Object> {
    public final KeyRestoreViewModel viewModel;

    public KeyRestoreRefresh(KeyRestoreViewModel keyRestoreViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = keyRestoreViewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each start gets its own instance bound to the new continuation, sharing the same view
        // model.
        return new KeyRestoreRefresh(this.viewModel, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((KeyRestoreRefresh) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object source) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume result is rethrown here, so refreshNeedsRestore is not reached in that
        // case.
        kotlin.ResultKt.throwOnFailure(source);
        this.viewModel.refreshNeedsRestore();
        return Unit.INSTANCE;
    }
}
