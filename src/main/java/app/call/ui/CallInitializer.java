/*
 * Coroutine body that hands the peer id, peer name, direction, media type and auto-answer flag to
 * the view model's call setup in one call. The values are captured at construction and copied into
 * each fresh instance that create builds, so every run starts the same call setup; invoke builds
 * that instance and runs it immediately. The body does not suspend.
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

public final class CallInitializer extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CallViewModel viewModel;
    public final String peerId;
    public final String peerName;
    public final boolean isIncoming;
    public final boolean isVideo;
    public final boolean autoAnswer;

    public CallInitializer(CallViewModel callViewModel, String str, String str2, boolean z, boolean z2, boolean z3, Continuation continuation) {
        super(2, continuation);
        this.viewModel = callViewModel;
        this.peerId = str;
        this.peerName = str2;
        this.isIncoming = z;
        this.isVideo = z2;
        this.autoAnswer = z3;
    }

    @Override // BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new CallInitializer(this.viewModel, this.peerId, this.peerName, this.isIncoming, this.isVideo, this.autoAnswer, continuation);
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((CallInitializer) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // Arguments pass in the order peer id, peer name, incoming, video, auto-answer; swapping
        // the three booleans would still compile but set up a different kind of call.
        this.viewModel.initCall(this.peerId, this.peerName, this.isIncoming, this.isVideo, this.autoAnswer);
        return Unit.INSTANCE;
    }
}
