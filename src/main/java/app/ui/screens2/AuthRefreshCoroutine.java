/*
 * Wraps a call to AuthViewModel.refreshCurrentUser as a two-argument suspend lambda. invoke makes
 * a fresh copy through create and runs its body at once, so the refresh happens synchronously with
 * no suspension.
 */
package app.ui.screens2;

import com.tortara.app.ui.viewmodel.AuthViewModel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class AuthRefreshCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

            public final AuthViewModel $viewModel;

            public AuthRefreshCoroutine(AuthViewModel $viewModel, Continuation $completion) {
                // Arity 2 matches the Function2 contract of invoke.
                super(2, $completion);
                this.$viewModel = $viewModel;
            }

    @Override
    public Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resumed result holds a failure, in which case the refresh is skipped.
        kotlin.ResultKt.throwOnFailure(result);
        this.$viewModel.refreshCurrentUser();
        return Unit.INSTANCE;
    }

    @Override
    public Continuation create(Object value, Continuation $completion) {
        // The value argument is ignored; only the view model is carried into the new instance.
        return new AuthRefreshCoroutine(this.$viewModel, $completion);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        AuthRefreshCoroutine coroutine = (AuthRefreshCoroutine) create(p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }
}
