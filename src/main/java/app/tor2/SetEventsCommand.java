/*
 * Subscribes a running Tor control connection to a list of asynchronous events by sending one
 * SETEVENTS line and checking for a 250 reply. The event names are captured when the lambda is
 * built, and create reuses them for each new continuation. It returns false when the connection is
 * not running, when the reply does not start with 250, or when any exception occurs.
 */
package app.tor2;

import kotlinx.coroutines.CoroutineScope;

import java.io.PrintWriter;

public final class SetEventsCommand extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final TorControlConnection connection;
    public final String[] $events;

    public SetEventsCommand(TorControlConnection torControlConnection, String[] strArr, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.connection = torControlConnection;
        this.$events = strArr;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new SetEventsCommand(this.connection, this.$events, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((SetEventsCommand) create((CoroutineScope) obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        if (!this.connection.running) {
            return Boolean.FALSE;
        }
        try {
            TorControlConnection torControlConnection = this.connection;
            String[] events = this.$events;
            // Join the event names with single spaces.
            StringBuilder builder = new StringBuilder();
            builder.append((CharSequence) "");
            int count = 0;
            // count tracks the names written so far, so a space goes before every name except the
            // first. Events {CIRC, STREAM} give SETEVENTS CIRC STREAM, while an empty array gives
            // SETEVENTS followed by a trailing space.
            for (int index = 0; index < events.length; index++) {
                String event = events[index];
                if (++count > 1) {
                    builder.append((CharSequence) " ");
                }
                builder.append((CharSequence) event);
            }
            builder.append((CharSequence) "");
            String str = "SETEVENTS " + builder.toString();
            // The line goes straight to the writer instead of through sendLine. When the writer is
            // null nothing is sent, but a reply is still awaited.
            PrintWriter printWriter = torControlConnection.writer;
            if (printWriter != null) {
                printWriter.println(str);
            }
            return kotlin.text.StringsKt.startsWith(TorControlConnection.readReply(this.connection), "250", false);
        } catch (Exception unused) {
            return Boolean.FALSE;
        }
    }
}
