package app.tor2;

import J4.A_2;

import j5.B_2;

import java.io.PrintWriter;

/**
 * Subscribes the control connection to the named asynchronous events. Returns true only on a 250
 * reply.
 */
public final class SetEventsCommand extends P4.j_2 implements Y4.e_2 {
    public final TorControlConnection connection;
    public final String[] $events;

    public SetEventsCommand(TorControlConnection torControlConnection, String[] strArr, N4.c_2 continuation) {
        super(2, continuation);
        this.connection = torControlConnection;
        this.$events = strArr;
    }

    @Override
    public final N4.c_2 create(Object obj, N4.c_2 continuation) {
        return new SetEventsCommand(this.connection, this.$events, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((SetEventsCommand) create((B_2) obj, (N4.c_2) continuation)).invokeSuspend(A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        O4.a_2 coroutineSingletons = O4.a_2.COROUTINE_SUSPENDED;
        T5.d_2.M(obj);
        if (!this.connection.running) {
            return Boolean.FALSE;
        }
        try {
            TorControlConnection torControlConnection = this.connection;
            String[] events = this.$events;
            // Join the event names with single spaces.
            StringBuilder builder = new StringBuilder();
            // The empty prefix and suffix add nothing.
            builder.append((CharSequence) "");
            int count = 0;
            for (int index = 0; index < events.length; index++) {
                String event = events[index];
                // The separator goes before every name but the first, so {"CIRC","STREAM"} gives
                // "SETEVENTS CIRC STREAM".
                if (++count > 1) {
                    builder.append((CharSequence) " ");
                }
                C.e_2.a(builder, event, null);
            }
            builder.append((CharSequence) "");
            // An empty array sends just "SETEVENTS " with no event names.
            String str = "SETEVENTS " + builder.toString();
            PrintWriter printWriter = torControlConnection.writer;
            // With no writer nothing is sent, yet a reply is still read.
            if (printWriter != null) {
                printWriter.println(str);
            }
            return g5.u_2.i0(TorControlConnection.readReply(this.connection), "250", false);
        } catch (Exception unused) {
            return Boolean.FALSE;
        }
    }
}
