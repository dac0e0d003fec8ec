/*
 * Function that re-invokes the call screen composable with the arguments captured from its last
 * run, as used when Compose restarts that screen's scope. It receives the composer and an integer,
 * ignores the integer, and forwards the stored changed flags.
 */
package app.call.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.tortara.app.ui.viewmodel.CallViewModel;

public final class CallScreenUpdater implements Function2 {
    public final String peerId;
    public final String peerName;
    public final boolean isIncoming;
    public final boolean isVideo;
    public final boolean autoAnswer;
    public final Function0 onCallEnded;
    public final CallViewModel viewModel;
    public final int changed;

    public CallScreenUpdater(String peerId, String peerName, boolean isIncoming, boolean isVideo, boolean autoAnswer, Function0 onCallEnded, CallViewModel viewModel, int changed) {
        this.peerId = peerId;
        this.peerName = peerName;
        this.isIncoming = isIncoming;
        this.isVideo = isVideo;
        this.autoAnswer = autoAnswer;
        this.onCallEnded = onCallEnded;
        this.viewModel = viewModel;
        this.changed = changed;
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
        // Setting the lowest bit of the changed mask before updateChangedFlags marks the call as
        // forced, so Compose runs the body rather than skipping it; the final 0 passes an empty
        // default-argument mask.
        CallScreenKt.CallScreen(this.peerId, this.peerName, this.isIncoming, this.isVideo, this.autoAnswer, this.onCallEnded, this.viewModel, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), 0);
        return Unit.INSTANCE;
    }
}
