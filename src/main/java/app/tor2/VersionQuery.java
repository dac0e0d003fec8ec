/*
 * Reads Tor's version string through the control connection by sending GETINFO version and taking
 * the text after version= from a 250 reply. It returns null when the connection is not running,
 * when the reply is not 250 or lacks the field, or when any exception is thrown.
 */
package app.tor2;

import kotlinx.coroutines.CoroutineScope;

import java.io.PrintWriter;

public final class VersionQuery extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final TorControlConnection connection;

    public VersionQuery(TorControlConnection torControlConnection, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.connection = torControlConnection;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new VersionQuery(this.connection, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((VersionQuery) create((CoroutineScope) obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        if (!this.connection.running) {
            return null;
        }
        try {
            // This query writes to the writer directly instead of through sendLine. When the
            // writer is null it still waits for a reply.
            PrintWriter printWriter = this.connection.writer;
            if (printWriter != null) {
                printWriter.println("GETINFO version");
            }
            String reply = TorControlConnection.readReply(this.connection);
            if (!kotlin.text.StringsKt.startsWith(reply, "250", false)) {
                return null;
            }
            // .+ stops at a line terminator, so for a reply line ending in version=abc the result
            // is abc, with nothing taken from later lines.
            kotlin.text.MatchResult versionMatch = new kotlin.text.Regex("version=(.+)").find(reply, 0);
            if (versionMatch != null) {
                return (String) versionMatch.getGroupValues().get(1);
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }
}
