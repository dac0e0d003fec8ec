/*
 * Asks Tor to shut down by sending SIGNAL SHUTDOWN over the control connection, and returns true
 * only when the reply starts with 250. Nothing is sent unless the connection is marked running,
 * and any exception is turned into false.
 */
package app.tor2;

import kotlinx.coroutines.CoroutineScope;

public final class ShutdownSignal extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final TorControlConnection connection;

    public ShutdownSignal(TorControlConnection torControlConnection, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.connection = torControlConnection;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new ShutdownSignal(this.connection, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((ShutdownSignal) create((CoroutineScope) obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        if (!this.connection.running) {
            return Boolean.FALSE;
        }
        try {
            TorControlConnection.sendLine(this.connection, "SIGNAL SHUTDOWN");
            // A successful reply is only reported here; the connection's running flag is left as
            // it was.
            return kotlin.text.StringsKt.startsWith(TorControlConnection.readReply(this.connection), "250", false);
        } catch (Exception unused) {
            return Boolean.FALSE;
        }
    }
}
