/*
 * Fetches circuit-status from the Tor control port and collects the built circuits as a list of
 * CircuitInfo objects. After checking that the connection is running, it sends one GETINFO line
 * and requires a 250 reply. It then splits the reply into lines and passes each candidate to the
 * connection's parseCircuit. Null means the query failed; an empty list means it succeeded but no
 * line matched.
 */
package app.tor2;

import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;

public final class CircuitStatusQuery extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final TorControlConnection connection;

    public CircuitStatusQuery(TorControlConnection torControlConnection, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.connection = torControlConnection;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new CircuitStatusQuery(this.connection, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((CircuitStatusQuery) create((CoroutineScope) obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        if (!this.connection.running) {
            return null;
        }
        try {
            TorControlConnection.sendLine(this.connection, "GETINFO circuit-status");
            String reply = TorControlConnection.readReply(this.connection);
            if (!kotlin.text.StringsKt.startsWith(reply, "250", false)) {
                return null;
            }
            ArrayList arrayList = new ArrayList();
            TorControlConnection torControlConnection = this.connection;
            Iterable lines = kotlin.text.StringsKt.lines(reply);
            // Only circuits that are fully built are reported.
            for (Object lineObject : lines) {
                String line = (String) lineObject;
                // The test is a case-sensitive substring match anywhere in the line. parseCircuit
                // can still reject a line by returning null, and such lines are dropped without
                // notice.
                if (kotlin.text.StringsKt.contains(line, "BUILT", false)) {
                    CircuitInfo parseCircuit = TorControlConnection.parseCircuit(torControlConnection, line);
                    if (parseCircuit != null) {
                        arrayList.add(parseCircuit);
                    }
                }
            }
            // The list keeps the order in which the lines appear in the reply.
            return arrayList;
        } catch (Exception unused) {
            return null;
        }
    }
}
