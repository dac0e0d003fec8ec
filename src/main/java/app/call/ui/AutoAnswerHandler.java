/*
 * Coroutine body that asks the call view model to auto-answer when the captured flag is set, and
 * otherwise does nothing. Each invocation creates a new instance carrying the same flag and view
 * model and runs it at once; the body completes without suspending.
 */
package app.call.ui;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import com.tortara.app.ui.viewmodel.CallViewModel;

public final class AutoAnswerHandler extends SuspendLambda implements Function2<Object, Object, Object> {
    public final boolean autoAnswer;
    public final CallViewModel viewModel;

    public AutoAnswerHandler(boolean z, CallViewModel callViewModel, Continuation continuation) {
        super(2, continuation);
        this.autoAnswer = z;
        this.viewModel = callViewModel;
    }

    @Override // BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new AutoAnswerHandler(this.autoAnswer, this.viewModel, continuation);
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((AutoAnswerHandler) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // The flag is fixed at construction, so a later change in the caller's value takes effect
        // only through a new instance.
        if (this.autoAnswer) {
            this.viewModel.requestAutoAnswer();
        }
        return Unit.INSTANCE;
    }
}
