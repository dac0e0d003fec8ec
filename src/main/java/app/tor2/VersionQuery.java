package app.tor2;

import J4.A_2;

import K4.I_2;

import j5.B_2;

import java.io.PrintWriter;

/**
 * Returns Tor's version text, or null before authentication, on a non-250 reply, on no match, or
 * on any exception.
 */
public final class VersionQuery extends P4.j_2 implements Y4.e_2 {
    public final TorControlConnection connection;

    public VersionQuery(TorControlConnection torControlConnection, N4.c_2 continuation) {
        super(2, continuation);
        this.connection = torControlConnection;
    }

    @Override
    public final N4.c_2 create(Object obj, N4.c_2 continuation) {
        return new VersionQuery(this.connection, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((VersionQuery) create((B_2) obj, (N4.c_2) continuation)).invokeSuspend(A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        O4.a_2 coroutineSingletons = O4.a_2.COROUTINE_SUSPENDED;
        T5.d_2.M(obj);
        if (!this.connection.running) {
            return null;
        }
        try {
            PrintWriter printWriter = this.connection.writer;
            // With no writer the command is skipped but the reply is still awaited.
            if (printWriter != null) {
                printWriter.println("GETINFO version");
            }
            String reply = TorControlConnection.readReply(this.connection);
            if (!g5.u_2.i0(reply, "250", false)) {
                return null;
            }
            // The group stops at the line end because . does not match a newline. "version=X
            // (extra)" yields "X (extra)".
            g5.l_2 versionMatch = J4.f.a(new J4.f("version=(.+)"), reply);
            if (versionMatch != null) {
                return (String) ((I_2) versionMatch.a()).get(1);
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }
}
