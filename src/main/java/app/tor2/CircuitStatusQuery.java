package app.tor2;

import I5.y_2;

import J4.A_2;

import j5.B_2;

import java.util.ArrayList;

/**
 * Lists circuits from GETINFO circuit-status. Returns null before authentication, on a non-250
 * reply, or on any exception. Returns an empty list when no line qualifies.
 */
public final class CircuitStatusQuery extends P4.j_2 implements Y4.e_2 {
    public final TorControlConnection connection;

    public CircuitStatusQuery(TorControlConnection torControlConnection, N4.c_2 continuation) {
        super(2, continuation);
        this.connection = torControlConnection;
    }

    @Override
    public final N4.c_2 create(Object obj, N4.c_2 continuation) {
        return new CircuitStatusQuery(this.connection, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((CircuitStatusQuery) create((B_2) obj, (N4.c_2) continuation)).invokeSuspend(A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        O4.a_2 coroutineSingletons = O4.a_2.COROUTINE_SUSPENDED;
        T5.d_2.M(obj);
        if (!this.connection.running) {
            return null;
        }
        try {
            TorControlConnection.sendLine(this.connection, "GETINFO circuit-status");
            String reply = TorControlConnection.readReply(this.connection);
            if (!g5.u_2.i0(reply, "250", false)) {
                return null;
            }
            ArrayList arrayList = new ArrayList();
            TorControlConnection torControlConnection = this.connection;
            Iterable lines = f5.i.J0(new y_2(reply, 4));
            // Only circuits that are fully built are reported.
            for (Object lineObject : lines) {
                String line = (String) lineObject;
                if (g5.n_2.n0(line, "BUILT", false)) {
                    CircuitInfo parseCircuit = TorControlConnection.parseCircuit(torControlConnection, line);
                    // Lines parseCircuit cannot read are dropped instead of failing the whole
                    // query.
                    if (parseCircuit != null) {
                        arrayList.add(parseCircuit);
                    }
                }
            }
            // Order follows the lines of the reply.
            return arrayList;
        } catch (Exception unused) {
            return null;
        }
    }
}
