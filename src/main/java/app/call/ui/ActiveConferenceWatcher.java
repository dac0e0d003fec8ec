/*
 * Coroutine body that checks the observed conference state once and calls the supplied callback if
 * no active conference is present. invoke builds a fresh copy bound to the given continuation and
 * runs its body at once, so each launch works on its own instance while sharing the same callback
 * and state object. The body never suspends and returns Unit after its single check.
 */
package app.call.ui;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import androidx.compose.runtime.State;

import com.tortara.app.data.repository.GroupRepositoryImpl;

public final class ActiveConferenceWatcher extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function0 onConferenceEnded;
    public final State conferenceState;

    public ActiveConferenceWatcher(Function0 onConferenceEnded, State state, Continuation continuation) {
        super(2, continuation);
        this.onConferenceEnded = onConferenceEnded;
        this.conferenceState = state;
    }

    @Override // BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new ActiveConferenceWatcher(this.onConferenceEnded, this.conferenceState, continuation);
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((ActiveConferenceWatcher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // A null value means there is no active conference; any non-null conference leaves the
        // callback uncalled.
        if ((GroupRepositoryImpl.ActiveConference) this.conferenceState.getValue() == null) {
            this.onConferenceEnded.invoke();
        }
        return Unit.INSTANCE;
    }
}
