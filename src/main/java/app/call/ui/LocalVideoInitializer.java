/*
 * Coroutine body that, when a renderer is present in the shared state, hands it to the view model
 * to start local video. Each invoke builds a new instance over the same state and view model and
 * runs it at once, so the renderer is read at run time, not at construction. The body never
 * suspends.
 */
package app.call.ui;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import androidx.compose.runtime.MutableState;

import com.tortara.app.ui.viewmodel.CallViewModel;

import org.webrtc.SurfaceViewRenderer;

public final class LocalVideoInitializer extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MutableState rendererState;
    public final CallViewModel viewModel;

    public LocalVideoInitializer(MutableState mutableState, CallViewModel callViewModel, Continuation continuation) {
        super(2, continuation);
        this.rendererState = mutableState;
        this.viewModel = callViewModel;
    }

    @Override // BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new LocalVideoInitializer(this.rendererState, this.viewModel, continuation);
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((LocalVideoInitializer) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // A null renderer skips the call entirely; nothing retries here, so local video starts
        // only on a later run that finds a non-null value.
        SurfaceViewRenderer surfaceViewRenderer = (SurfaceViewRenderer) this.rendererState.getValue();
        if (surfaceViewRenderer != null) {
            this.viewModel.initializeLocalVideo(surfaceViewRenderer);
        }
        return Unit.INSTANCE;
    }
}
