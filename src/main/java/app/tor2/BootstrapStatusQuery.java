/*
 * Asks the Tor control port for its bootstrap phase and turns the reply into a pair of percent
 * progress and summary text. Nothing happens until the connection is marked running. After that it
 * sends one GETINFO line through the connection's helpers and reads one reply. A null result
 * covers every failure: not running, a non-250 reply, or any exception.
 */
package app.tor2;

import kotlinx.coroutines.CoroutineScope;

public final class BootstrapStatusQuery extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final TorControlConnection connection;

    public BootstrapStatusQuery(TorControlConnection torControlConnection, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.connection = torControlConnection;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new BootstrapStatusQuery(this.connection, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((BootstrapStatusQuery) create((CoroutineScope) obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        if (!this.connection.running) {
            return null;
        }
        try {
            TorControlConnection.sendLine(this.connection, "GETINFO status/bootstrap-phase");
            String reply = TorControlConnection.readReply(this.connection);
            if (!kotlin.text.StringsKt.startsWith(reply, "250", false)) {
                return null;
            }
            int progress = 0;
            // Both patterns search the whole reply from index 0. A reply containing PROGRESS=45
            // and SUMMARY="Loading relay descriptors" yields the pair (45, Loading relay
            // descriptors).
            kotlin.text.MatchResult progressMatch = new kotlin.text.Regex("PROGRESS=(\\d+)").find(reply, 0);
            kotlin.text.MatchResult summaryMatch = new kotlin.text.Regex("SUMMARY=\"([^\"]+)\"").find(reply, 0);
            if (progressMatch != null) {
                String progressText = (String) progressMatch.getGroupValues().get(1);
                Integer parsed;
                // Progress stays 0 when the field is missing or its digits do not fit in an Int,
                // for example a number above 2147483647.
                if (!(progressText == null || (parsed = kotlin.text.StringsKt.toIntOrNull(progressText)) == null)) {
                    progress = parsed.intValue();
                }
            }
            Integer boxInt = new Integer(progress);
            // The pattern needs at least one character between the quotes, so a missing summary or
            // an empty quoted one both become Unknown.
            String summary = summaryMatch != null ? (String) summaryMatch.getGroupValues().get(1) : null;
            if (summary == null) {
                summary = "Unknown";
            }
            return new kotlin.Pair(boxInt, summary);
        } catch (Exception unused) {
            return null;
        }
    }
}
