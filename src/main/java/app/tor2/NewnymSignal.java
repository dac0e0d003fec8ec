package app.tor2;

import J4.A_2;

import j5.B_2;

/**
 * Asks Tor to switch new connections to clean circuits. Returns true only on a 250 reply.
 */
public final class NewnymSignal extends P4.j_2 implements Y4.e_2 {
    public final TorControlConnection connection;

    public NewnymSignal(TorControlConnection torControlConnection, N4.c_2 continuation) {
        super(2, continuation);
        this.connection = torControlConnection;
    }

    @Override
    public final N4.c_2 create(Object obj, N4.c_2 continuation) {
        return new NewnymSignal(this.connection, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((NewnymSignal) create((B_2) obj, (N4.c_2) continuation)).invokeSuspend(A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        O4.a_2 coroutineSingletons = O4.a_2.COROUTINE_SUSPENDED;
        T5.d_2.M(obj);
        // Not sent before authentication. Returns false then and on any exception.
        if (!this.connection.running) {
            return Boolean.FALSE;
        }
        try {
            TorControlConnection.sendLine(this.connection, "SIGNAL NEWNYM");
            return g5.u_2.i0(TorControlConnection.readReply(this.connection), "250", false);
        } catch (Exception unused) {
            return Boolean.FALSE;
        }
    }
}
