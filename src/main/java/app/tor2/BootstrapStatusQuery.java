package app.tor2;

import J4.A_2;

import K4.I_2;

import j5.B_2;

/**
 * Returns (progress, summary) for the bootstrap phase. Returns null before authentication, on a
 * non-250 reply, or on any exception.
 */
public final class BootstrapStatusQuery extends P4.j_2 implements Y4.e_2 {
    public final TorControlConnection connection;

    public BootstrapStatusQuery(TorControlConnection torControlConnection, N4.c_2 continuation) {
        super(2, continuation);
        this.connection = torControlConnection;
    }

    @Override
    public final N4.c_2 create(Object obj, N4.c_2 continuation) {
        return new BootstrapStatusQuery(this.connection, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((BootstrapStatusQuery) create((B_2) obj, (N4.c_2) continuation)).invokeSuspend(A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        O4.a_2 coroutineSingletons = O4.a_2.COROUTINE_SUSPENDED;
        T5.d_2.M(obj);
        if (!this.connection.running) {
            return null;
        }
        try {
            TorControlConnection.sendLine(this.connection, "GETINFO status/bootstrap-phase");
            String reply = TorControlConnection.readReply(this.connection);
            if (!g5.u_2.i0(reply, "250", false)) {
                return null;
            }
            // Stays 0 when PROGRESS= is absent or its digits do not fit in an int.
            int progress = 0;
            g5.l_2 progressMatch = J4.f.a(new J4.f("PROGRESS=(\\d+)"), reply);
            g5.l_2 summaryMatch = J4.f.a(new J4.f("SUMMARY=\"([^\"]+)\""), reply);
            if (progressMatch != null) {
                String progressText = (String) ((I_2) progressMatch.a()).get(1);
                Integer parsed;
                if (!(progressText == null || (parsed = g5.u_2.k0(progressText)) == null)) {
                    progress = parsed.intValue();
                }
            }
            Integer boxInt = new Integer(progress);
            String summary = summaryMatch != null ? (String) ((I_2) summaryMatch.a()).get(1) : null;
            // A reply with PROGRESS=85 and SUMMARY="Loading relay descriptors" yields (85,
            // "Loading relay descriptors"). With no SUMMARY the text is "Unknown".
            if (summary == null) {
                summary = "Unknown";
            }
            return new J4.k_2(boxInt, summary);
        } catch (Exception unused) {
            return null;
        }
    }
}
