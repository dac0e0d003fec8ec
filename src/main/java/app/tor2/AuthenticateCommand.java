package app.tor2;

import J4.A_2;

import app.dispatch.NavBuilderLambda;

import j5.B_2;

import java.io.File;
import java.io.PrintWriter;

/**
 * Sends AUTHENTICATE with the cookie file's contents and reports success as a Boolean.
 */
public final class AuthenticateCommand extends P4.j_2 implements Y4.e_2 {
    public final File $cookieFile;
    public final TorControlConnection connection;

    public AuthenticateCommand(File file, TorControlConnection torControlConnection, N4.c_2 continuation) {
        super(2, continuation);
        this.$cookieFile = file;
        this.connection = torControlConnection;
    }

    @Override
    public final N4.c_2 create(Object obj, N4.c_2 continuation) {
        return new AuthenticateCommand(this.$cookieFile, this.connection, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((AuthenticateCommand) create((B_2) obj, (N4.c_2) continuation)).invokeSuspend(A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        O4.a_2 coroutineSingletons = O4.a_2.COROUTINE_SUSPENDED;
        T5.d_2.M(obj);
        // With no cookie file there is nothing to send, so it fails without touching the
        // connection.
        if (!this.$cookieFile.exists()) {
            return Boolean.FALSE;
        }
        try {
            String cookie = K4.q_2.q0(U4.j_2.T(this.$cookieFile), new NavBuilderLambda(5));
            PrintWriter printWriter = this.connection.writer;
            // With no writer nothing is sent, but a reply is still read.
            if (printWriter != null) {
                printWriter.println("AUTHENTICATE " + cookie);
            }
            // A reply starting with 250 means the control port accepted the command.
            if (g5.u_2.i0(TorControlConnection.readReply(this.connection), "250", false)) {
                // The other commands return early until this flag is set.
                this.connection.running = true;
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        } catch (Exception unused) {
            return Boolean.FALSE;
        }
    }
}
