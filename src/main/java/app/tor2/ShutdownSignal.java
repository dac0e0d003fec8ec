package app.tor2;

import J4.A_2;

import j5.B_2;

/**
 * Asks Tor to shut down. Returns true only when Tor answers 250.
 */
public final class ShutdownSignal extends P4.j_2 implements Y4.e_2 {
    public final TorControlConnection connection;

    public ShutdownSignal(TorControlConnection torControlConnection, N4.c_2 continuation) {
        super(2, continuation);
        this.connection = torControlConnection;
    }

    @Override
    public final N4.c_2 create(Object obj, N4.c_2 continuation) {
        return new ShutdownSignal(this.connection, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((ShutdownSignal) create((B_2) obj, (N4.c_2) continuation)).invokeSuspend(A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        O4.a_2 coroutineSingletons = O4.a_2.COROUTINE_SUSPENDED;
        T5.d_2.M(obj);
        // Skipped before authentication. Returns false then and on any exception.
        if (!this.connection.running) {
            return Boolean.FALSE;
        }
        try {
            TorControlConnection.sendLine(this.connection, "SIGNAL SHUTDOWN");
            return g5.u_2.i0(TorControlConnection.readReply(this.connection), "250", false);
        } catch (Exception unused) {
            return Boolean.FALSE;
        }
    }
}
