/*
 * Runs one cookie-authentication exchange on a TorControlConnection as a suspendable two-argument
 * function. It reads the cookie file, sends its bytes as hex in an AUTHENTICATE line, and marks
 * the connection as running when the reply succeeds. Every other command in this package checks
 * that running flag before it sends anything. A missing file, a non-250 reply or any exception
 * gives false.
 */
package app.tor2;

import kotlinx.coroutines.CoroutineScope;

import java.io.File;
import java.io.PrintWriter;

public final class AuthenticateCommand extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final File $cookieFile;
    public final TorControlConnection connection;

    public AuthenticateCommand(File file, TorControlConnection torControlConnection, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$cookieFile = file;
        this.connection = torControlConnection;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // Builds a fresh instance that carries the same file and connection for each new
        // continuation, so the same lambda can be started more than once.
        return new AuthenticateCommand(this.$cookieFile, this.connection, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((AuthenticateCommand) create((CoroutineScope) obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        if (!this.$cookieFile.exists()) {
            return Boolean.FALSE;
        }
        try {
            // Each cookie byte becomes two lowercase hex digits with no separator; bytes 0x0A and
            // 0xFF give 0aff. A limit of -1 means no truncation, so the "..." marker is never
            // used.
            String cookie = kotlin.collections.ArraysKt.joinToString(kotlin.io.FilesKt.readBytes(this.$cookieFile), "", "", "", -1, "...", (kotlin.jvm.functions.Function1<Byte, CharSequence>) b -> String.format("%02x", b));
            PrintWriter printWriter = this.connection.writer;
            // When there is no writer, nothing is sent, but a reply is still read below.
            if (printWriter != null) {
                printWriter.println("AUTHENTICATE " + cookie);
            }
            // A reply starting with 250 means the control port accepted the command.
            if (kotlin.text.StringsKt.startsWith(TorControlConnection.readReply(this.connection), "250", false)) {
                // Setting running here is what lets the query and signal commands go ahead.
                this.connection.running = true;
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        } catch (Exception unused) {
            return Boolean.FALSE;
        }
    }
}
