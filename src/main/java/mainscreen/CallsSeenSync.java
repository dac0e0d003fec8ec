/*
 * Coroutine body that reads the current page from the int state and updates the main view model.
 * Page 2 calls markCallsSeen(false), page 3 calls markCallsSeen(true), and any other page does
 * nothing. It never suspends, so one invokeSuspend pass finishes it.
 */
package mainscreen;

import androidx.compose.runtime.MutableIntState;

import com.tortara.app.ui.viewmodel.MainViewModel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class CallsSeenSync extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainViewModel viewModel;
    public final MutableIntState page;

    public CallsSeenSync(MainViewModel mainViewModel, MutableIntState mutableIntState, Continuation continuation) {
        super(2, continuation);
        this.viewModel = mainViewModel;
        this.page = mutableIntState;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // A fresh instance for each start gives every run its own continuation while sharing the
        // same view model and state.
        return new CallsSeenSync(this.viewModel, this.page, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((CallsSeenSync) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object source) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure, before any view model call is
        // made.
        kotlin.ResultKt.throwOnFailure(source);
        int intValue = this.page.getIntValue();
        MainViewModel mainViewModel = this.viewModel;
        if (intValue == 2) {
            mainViewModel.markCallsSeen(false);
        } else if (intValue == 3) {
            mainViewModel.markCallsSeen(true);
        }
        return Unit.INSTANCE;
    }
}
